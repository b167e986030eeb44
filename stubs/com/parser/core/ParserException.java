// Stand-in for the outside streaming XML parser library (no published jar), written for this project.
package com.parser.core;

/**
 * Thrown when the input is not well-formed XML.
 */
public class ParserException extends Exception {

    public ParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
