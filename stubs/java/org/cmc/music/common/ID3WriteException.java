/*
 * Stand-in for org.cmc.music.common.ID3WriteException of the MyID3 library (org.cmc.music), which
 * no registry here serves: thrown when a tag cannot be written.
 */
package org.cmc.music.common;

public class ID3WriteException extends Exception {

    public ID3WriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
