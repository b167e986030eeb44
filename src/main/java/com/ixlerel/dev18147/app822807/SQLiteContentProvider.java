/*
 * Runs content-provider writes on SQLite inside transactions and sends change notifications for
 * collected URIs only after those transactions end. Subclasses supply the open helper and the real
 * insertInternal/deleteInternal/updateInternal work, and they record affected URIs with
 * addPendingUri(). insert, update and delete each open their own transaction unless applyBatch is
 * running on the same thread. In that case they call the internal method directly, so a whole
 * batch commits as one transaction and notifies once. onCreate() must run before any other method,
 * because it creates both the helper and the pending-URI set.
 */
package com.ixlerel.dev18147.app822807;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class SQLiteContentProvider extends ContentProvider {

    /**
     * Created in onCreate() by the subclass's createOpenHelper(); every write path asks it for the
     * writable database.
     */
    SQLiteOpenHelper dbHelper;
    /**
     * Set to the writable handle just before each transaction starts, so subclass code reading it
     * in an internal method sees the database the transaction was opened on.
     */
    protected SQLiteDatabase database;
    /**
     * Per-thread flag: operations that applyBatch applies call back into insert/update/delete on
     * the same thread, and only those calls see it set.
     */
    private final ThreadLocal<Boolean> batchActive = new ThreadLocal<Boolean>();
    /**
     * URIs that subclasses report as changed; they are collected under this set's own lock and
     * drained by notifyPendingChanges().
     */
    private Set<Uri> pendingUris;

    public abstract SQLiteOpenHelper createOpenHelper(Context context);

    public abstract Uri insertInternal(Uri uri, ContentValues contentValues);

    public abstract int deleteInternal(Uri uri, String selection, String[] selectionArgs);

    public abstract int updateInternal(Uri uri, ContentValues contentValues, String selection,
                                       String[] selectionArgs);

    /**
     * A thread that never touched the flag gets null from get(), which counts as not in a batch.
     */
    private boolean isBatchActive() {
        return batchActive.get() != null && batchActive.get();
    }

    /**
     * The whole list runs in one transaction: if any operation throws, setTransactionSuccessful()
     * is skipped and endTransaction() rolls back every earlier operation.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        this.database = db;
        db.beginTransaction();
        try {
            // Marks this thread so that nested insert/update/delete calls join the outer
            // transaction instead of opening and committing their own.
            batchActive.set(true);
            // Perform all of the operations
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            int yieldAllowedCounter = 0;
            int numYields = 0;
            for (int i = 0; i < numOperations; i++) {
                // The counter is incremented before it is checked and is reset only after a yield
                // point. So from the start, indices 0 to 499 pass and index 500 throws even if it
                // allows yielding; after a yield point at index j, ops j+1 to j+500 pass.
                // numYields is reported to the caller as the count of successful yields.
                if (++yieldAllowedCounter > 500) {
                    throw new OperationApplicationException(
                            "Too many content provider operations between yield points. "
                                    + "The maximum number of operations per yield point is "
                                    + 500, numYields);
                }
                final ContentProviderOperation operation = operations.get(i);
                // Index 0 is never treated as a yield point. A yield point may briefly commit and
                // reopen the transaction so that other threads can use the database, sleeping 4000
                // ms after a yield that actually happened.
                if (i > 0 && operation.isYieldAllowed()) {
                    boolean yielded = db.yieldIfContendedSafely(4000L);
                    yieldAllowedCounter = 0;
                    if (yielded) {
                        numYields++;
                    }
                }
                // Each operation receives the results array, so later operations can refer to
                // results produced earlier in the same batch.
                results[i] = operation.apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            batchActive.set(false);
            db.endTransaction();
            notifyPendingChanges();
        }
    }

    /**
     * Every row goes through insertInternal in one transaction, yielding to other threads between
     * rows. The return value is the array length, not a count of rows written, so an empty array
     * returns 0.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final int numValues = values.length;
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        this.database = db;
        db.beginTransaction();
        try {
            for (int i = 0; i < numValues; i++) {
                insertInternal(uri, values[i]);
                db.yieldIfContendedSafely();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Notification comes after endTransaction(), so observers are told only once the rows are
        // committed.
        notifyPendingChanges();
        return numValues;
    }

    /**
     * Outside a batch, the delete runs in its own transaction and notifies afterwards. Inside a
     * batch, it joins the outer transaction and leaves notification to applyBatch.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!isBatchActive()) {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            this.database = db;
            int result;
            db.beginTransaction();
            try {
                result = deleteInternal(uri, selection, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            notifyPendingChanges();
            return result;
        } else {
            return deleteInternal(uri, selection, selectionArgs);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!isBatchActive()) {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            this.database = db;
            Uri result;
            db.beginTransaction();
            try {
                result = insertInternal(uri, values);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            notifyPendingChanges();
            return result;
        } else {
            return insertInternal(uri, values);
        }
    }

    /**
     * Only the helper is built here; the database itself is opened later, on the first write
     * through getWritableDatabase().
     */
    @Override
    public boolean onCreate() {
        dbHelper = createOpenHelper(getContext());
        this.pendingUris = new HashSet<Uri>();
        return true;
    }

    /**
     * Takes a snapshot of the set and clears it under the lock, then notifies outside the lock.
     * Threads adding URIs meanwhile do not block on observer calls, and their URIs wait for the
     * next call. Duplicate URIs are sent once, because the set holds each only once.
     */
    private void notifyPendingChanges() {
        final Set<Uri> uris;
        synchronized (this.pendingUris) {
            // Copy the change set and release the lock before notifying observers
            uris = new HashSet<Uri>(this.pendingUris);
            this.pendingUris.clear();
        }

        final ContentResolver resolver = getContext().getContentResolver();
        for (Uri uri : uris) {
            resolver.notifyChange(uri, null, false);
        }
    }

    /**
     * Subclasses call this from their internal methods; the URI is only announced when the
     * surrounding write or batch finishes.
     */
    protected final void addPendingUri(Uri uri) {
        synchronized (this.pendingUris) {
            this.pendingUris.add(uri);
        }
    }

    /**
     * Follows the same rule as delete(): it uses its own transaction and notification outside a
     * batch, and a direct call to updateInternal inside one.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!isBatchActive()) {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            this.database = db;
            int result;
            db.beginTransaction();
            try {
                result = updateInternal(uri, values, selection, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            notifyPendingChanges();
            return result;
        } else {
            return updateInternal(uri, values, selection, selectionArgs);
        }
    }
}
