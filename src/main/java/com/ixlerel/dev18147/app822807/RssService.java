/*
 * Downloads one feed per intent on the IntentService worker thread and streams it into a
 * FeedWriter, bracketed by FEED_STARTING and FEED_PROCESSED broadcasts. onHandleIntent records the
 * refresh time per channel in shared preferences, fetches the URL with an Apache HttpClient,
 * unwraps gzip when the response says so, and hands the stream to a StreamParser built from
 * FeedParserRegistry parsers. For ordinary feeds the first bytes are probed to choose RDF, RSS
 * and/or Atom parsers, while the Flickr-as-activity path uses the RSS parsers alone. Failures
 * become toasts posted through a Handler made in onCreate, and onDestroy stops a parse still held
 * in the static parser field.
 */
package com.ixlerel.dev18147.app822807;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

import com.parser.core.ParserException;
import com.parser.core.StreamParser;
import com.parser.core.element.ElementParser;

public class RssService extends IntentService
{
    /**
     * Channel whose entries are written; stays -1 until an intent with extras sets it, and then
     * keeps the latest intent's value.
     */
    private long channelId = -1L;
    private String url = "";
    /**
     * Filled in onCreate, which a Service runs on the main thread, so runnables posted through
     * this handler run there rather than on the onHandleIntent worker thread.
     */
    private WeakReference<Handler> handlerRef = null;
    /**
     * Static count of feeds in progress: raised after FEED_STARTING is sent, lowered after
     * finishUpdate, and FEED_PROCESSED goes out only when it is back at zero.
     */
    private static int activeRequests = 0;
    private FeedWriter feedWriter = null;
    /**
     * Static so onDestroy can reach the parser of a parse in progress; assigned just before
     * parse() and cleared at the end of onHandleIntent.
     */
    private static StreamParser<FeedWriter> parser = null;
    private FeedParserRegistry parserRegistry = new FeedParserRegistry();

    public RssService()
    {
        super("RssService");
    }

    /**
     * Carries the message text to the handler's thread, where the Toast is created and shown.
     */
    final class ToastRunnable implements Runnable
    {
        String mText;

        public ToastRunnable(String text)
        {
            mText = text;
        }

        @Override
        public final void run()
        {
            Toast.makeText(RssService.this, mText, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts msg as a short toast; nothing is shown before onCreate has set handlerRef or after the
     * handler has been collected.
     */
    private void showMessage(String msg)
    {
        // An exception without a message (a ClientProtocolException from a redirect loop, say) gives
        // null, and a toast without text would throw, so the parse error text is shown instead.
        if (msg == null) {
            msg = getString(R.string.error_parsing_xml);
        }
        if (handlerRef != null) {
            Handler handler = handlerRef.get();
            if (handler != null) {
                handler.post(new ToastRunnable(msg));
            }
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        handlerRef = new WeakReference<Handler>(new Handler());
    }

    /**
     * When onHandleIntent has already finished, parser is null and only the superclass call runs.
     */
    @Override
    public void onDestroy()
    {
        if (parser != null) {
            parser.running = false;
            parser = null;
        }
        super.onDestroy();
    }

    /**
     * Skips the requested number of bytes unless the end of the stream is
     * reached. When the wrapped stream skips nothing, read() is used to
     * detect EOF; a byte read that way counts as skipped.
     */
    static final class SkipFullyInputStream extends FilterInputStream
    {

        public SkipFullyInputStream(InputStream in)
        {
            super(in);
        }

        @Override
        public final long skip(long count) throws IOException
        {
            long accumulatedSkipped;
            long skipped;
            // Example: skip(10) where the wrapped stream skips 4 and then 0: read() consumes one
            // byte, the total becomes 5, and the loop asks for 5 more; had read() hit EOF instead,
            // 4 would be returned.
            for (accumulatedSkipped = 0; accumulatedSkipped < count; accumulatedSkipped += skipped) {
                skipped = in.skip(count - accumulatedSkipped);
                if (skipped == 0) {
                    if (read() < 0) {
                        return accumulatedSkipped;
                    }
                    skipped = 1;
                }
            }

            return accumulatedSkipped;
        }

    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // With no extras nothing happens at all: no broadcast, no counter change, no preference
        // write.
        final Bundle extras = intent.getExtras();
        // Reset per intent; Bundle.getString below still returns null when the URL key is missing,
        // and that null is what HttpGet receives.
        this.url = "";

        if (extras != null) {
            this.channelId = extras.getLong("CHANNEL_ID");
            this.url = extras.getString("URL");
            boolean mediaEnabled = extras.getBoolean("MEDIA_SUPPORT");
            boolean flickrIsActivity = extras.getBoolean("FLICKR_ACTIVITY", false);

            // Send broadcast about starting the feed
            Intent processedIntent = new Intent();
            processedIntent.setAction("com.ixlerel.dev18147.app822807.intent.action.FEED_STARTING");
            processedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            processedIntent.putExtra("URL", url);
            processedIntent.putExtra("STARTING", true);
            sendBroadcast(processedIntent);
            // Incremented only after the start broadcast and decremented after finishUpdate, so
            // every request that reaches this point is counted out again unless an uncaught
            // exception escapes.
            activeRequests++;

            // store refresh date in shared prefs
            String refreshDate = DateUtils.getCurrentDate();
            // Set once the parser returns, so a failed download or parse removes nothing below.
            boolean feedRead = false;
            String channel = String.valueOf(channelId);
            // The date is stored under the channel id as key before any network work, so it is
            // written even when the fetch fails.
            SharedPreferences sharedPrefs = getSharedPreferences("com.ixlerel.dev18147.app822807.RssRefreshDates",
                    MODE_PRIVATE);

            if (sharedPrefs != null) {
                final SharedPreferences.Editor editor = sharedPrefs.edit();
                if (editor != null) {
                    editor.putString(channel, refreshDate);
                    editor.commit();
                }
            }

            // Is this parsing a flickr channel as an activity?
            if (!flickrIsActivity) {
                // Normal RSS feed
                feedWriter = new FeedWriter(getContentResolver(), channelId, mediaEnabled,
                        ((url != null && !url.equals("") && url.contains("www.pinterest.com"))));
                String msg = "";

                // startUpdate here and finishUpdate after both branches bracket the writing;
                // finishUpdate runs whenever the failure is one of the exceptions caught below.
                feedWriter.startUpdate();

                // The user agent is set both as a system property and as a client parameter.
                System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.ixlerel.dev18147.app822807)");
                HttpClient client = new DefaultHttpClient();
                HttpParams httpParams = client.getParams();
                try {
                    // send a url using HttpGet
                    HttpGet httpGet = new HttpGet(url);

                    // set the socket timeout
                    httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
                    httpParams.setParameter(CoreProtocolPNames.USER_AGENT,
                            "Mozilla/5.0 (com.ixlerel.dev18147.app822807)");
                    // Redirects are followed on this path, unlike the Flickr path below; the
                    // SO_TIMEOUT above limits each socket wait to 10000 ms.
                    HttpClientParams.setRedirecting(httpParams, true);
                    HttpResponse response = client.execute(httpGet);
                    InputStream instream = response.getEntity().getContent();
                    Header contentEncoding = response
                            .getFirstHeader(HTTP.CONTENT_ENCODING);
                    // Only an explicit gzip Content-Encoding is unwrapped; any other encoding
                    // reaches the parser as received.
                    if (contentEncoding != null
                            && contentEncoding.getValue()
                            .equalsIgnoreCase("gzip"))
                        instream = new GZIPInputStream(instream);

                    try {
                        // Makes skip() continue until the requested count is met or EOF, instead
                        // of stopping at a short skip of the wrapped stream.
                        instream = new SkipFullyInputStream(instream);
                        // The 1024-byte pushback buffer equals the probe size, so every probed
                        // byte can be unread.
                        PushbackInputStream pushbackInstream = new PushbackInputStream(instream, 1024);

                        try {
                            // probe the start of the stream to pick the matching parsers
                            byte[] probeBytes = new byte[1024];
                            // One read may return fewer than 1024 bytes, or -1 at EOF; the
                            // unfilled rest of the array stays zero and cannot match a marker.
                            int read = pushbackInstream.read(probeBytes);
                            // Decoded with the platform default charset; the markers are ASCII, so
                            // a match only needs them within the bytes of this first read.
                            String probeText = new String(probeBytes);
                            boolean probeRDF = probeText.contains("<rdf:RDF");
                            boolean probeAtom = probeText.contains("<feed");
                            boolean probeRSS = probeText.contains("<rss");
                            // Pushing back exactly the bytes read lets the parser see the stream
                            // from its first byte.
                            if (read > 0) {
                                pushbackInstream.unread(probeBytes, 0, read);
                            }
                            // Example: a body starting with an XML declaration and then an html
                            // tag matches none of the three markers, so both RSS and Atom parsers
                            // are added.
                            if (!probeRDF && !probeAtom && !probeRSS) {
                                // interpret unknown feed as RSS and Atom
                                probeRSS = true;
                                probeAtom = true;
                            }

                            // Parsers are added in RDF, RSS, Atom order, and several formats are
                            // active together when the probe matched more than one marker.
                            ArrayList<ElementParser> parsers = new ArrayList<ElementParser>();
                            if (probeRDF) {
                                parserRegistry.addParsers(parsers,
                                        new FeedParserRegistry.PrimaryRdfFormat(), mediaEnabled,
                                        true);
                                parserRegistry.addParsers(parsers,
                                        new FeedParserRegistry.SecondaryRdfFormat(), mediaEnabled,
                                        true);
                            }
                            if (probeRSS) {
                                parserRegistry.addParsers(parsers,
                                        new FeedParserRegistry.RssFormat(mediaEnabled), mediaEnabled, true);
                            }
                            if (probeAtom) {
                                parserRegistry.addParsers(parsers,
                                        new FeedParserRegistry.AtomFormat(), mediaEnabled, true);
                            }

                            ElementParser[] parserArray = parsers
                                    .toArray(new ElementParser[parsers.size()]);
                            (parser = new StreamParser<FeedWriter>(parserArray)).parse(pushbackInstream, feedWriter);
                            feedRead = true;
                        }
                        catch (ParserException e) {
                            showMessage(getString(R.string.error_parsing_xml));
                        }
                        catch (Exception e) {
                            showMessage(getString(R.string.error_parsing_xml));
                        }
                        finally {
                            // Closing the pushback stream closes the streams it wraps; the outer
                            // finally then closes instream as well.
                            if (pushbackInstream != null)
                                pushbackInstream.close();
                        }
                    }
                    finally {
                        instream.close();
                    }
                }

                // Errors that occur when downloading RSS data
                catch (UnknownHostException e) {
                    // UnknownHostException is caught ahead of IOException, its superclass, to give
                    // it its own message.
                    msg = getString(R.string.unable_to_resolve_host);
                    showMessage(msg);
                }
                catch (IOException e) {
                    // getMessage() may be null; showMessage then substitutes the parse error text.
                    msg = e.getMessage();
                    showMessage(msg);
                }
                catch (IllegalArgumentException e) {
                    msg = e.getMessage();
                    showMessage(msg);
                }
                // A missing URL or a response without a body
                catch (IllegalStateException | NullPointerException e) {
                    msg = getString(R.string.invalid_url_unable_to_process_data);
                    showMessage(msg);
                }
            }

            // special feed parser for flickr as activity
            else {
                // The Flickr path enables media and passes false for the last flag whatever the
                // extras say.
                feedWriter = new FeedWriter(getContentResolver(), channelId, true, false);
                String msg = "";

                feedWriter.startUpdate();

                // Only the system property carries the user agent here, with a different value
                // than the normal path.
                System.setProperty("httpclient.useragent", "com.ixlerel.dev18147.app822807");
                HttpClient client = new DefaultHttpClient();
                HttpParams httpParams = client.getParams();
                try {
                    // Set up the data stream
                    HttpGet httpGet = new HttpGet(url);
                    // Set the socket timeout in milliseconds
                    httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
                    // Redirects are not followed, so a redirect response's body is what gets
                    // parsed.
                    HttpClientParams.setRedirecting(httpParams, false);
                    HttpResponse response = client.execute(httpGet);

                    InputStream instream = response.getEntity().getContent();
                    Header contentEncoding = response.getFirstHeader(HTTP.CONTENT_ENCODING);
                    if (contentEncoding != null
                            && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        instream = new GZIPInputStream(instream);
                    }

                    try {
                        // No SkipFullyInputStream and no probe on this path; the pushback stream
                        // goes straight to the parser.
                        PushbackInputStream pushbackInstream = new PushbackInputStream(instream, 1024);

                        try {
                            ArrayList<ElementParser> parsers = new ArrayList<ElementParser>();
                            // Only the RSS parsers are registered, with the last argument false
                            // unlike the probed path.
                            parserRegistry.addParsers(parsers,
                                    new FeedParserRegistry.RssFormat(true), true, false);
                            ElementParser[] parserArray = parsers
                                    .toArray(new ElementParser[parsers.size()]);
                            (parser = new StreamParser<FeedWriter>(parserArray)).parse(pushbackInstream,
                                    feedWriter);
                            feedRead = true;
                        }
                        catch (ParserException e) {
                            showMessage(getString(R.string.error_parsing_xml));
                        }
                        catch (Exception e) {
                            showMessage(getString(R.string.error_parsing_xml));
                        }

                        finally {
                            if (pushbackInstream != null) {
                                pushbackInstream.close();
                            }
                        }
                    }
                    finally {
                        instream.close();
                    }

                }

                // Errors that occur when downloading RSS data
                catch (UnknownHostException e) {
                    msg = getString(R.string.unable_to_resolve_host);
                    showMessage(msg);
                }
                catch (IOException e) {
                    msg = e.getMessage();
                    showMessage(msg);
                }
                catch (IllegalArgumentException e) {
                    msg = e.getMessage();
                    showMessage(msg);
                }
                // A missing URL or a response without a body
                catch (IllegalStateException | NullPointerException e) {
                    msg = getString(R.string.invalid_url_unable_to_process_data);
                    showMessage(msg);
                }
            }

            // Reached after either branch, whichever caught error occurred.
            feedWriter.finishUpdate();
            activeRequests--;

            // Do we need to delete older entries not in the feed anymore? Not when the feed was not read.
            boolean removeNotInFeeds = extras.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false);
            // Deletes this channel's rows whose last_update is earlier than the refreshDate taken
            // at the start of this run.
            if (removeNotInFeeds && feedRead) {
                ContentResolver resolver = getContentResolver();
                String[] select_args = { String.valueOf(channelId), refreshDate };
                resolver.delete(RssFeedContract.Entries.CONTENT_URI, "channel_id= ? AND last_update < ?",
                        select_args);
            }

            // While other requests are still counted, the end broadcast is left to the last of
            // them.
            if (activeRequests == 0) {
                // Send broadcast about end of feeds processing
                processedIntent = new Intent();
                processedIntent.setAction("com.ixlerel.dev18147.app822807.intent.action.FEED_PROCESSED");
                processedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                processedIntent.putExtra("URL", url);
                processedIntent.putExtra("STARTING", false);
                sendBroadcast(processedIntent);
            }

            // Cleared so onDestroy finds no finished parser to stop.
            if (parser != null) {
                // release the parser
                parser = null;
            }
        }
    }
}
