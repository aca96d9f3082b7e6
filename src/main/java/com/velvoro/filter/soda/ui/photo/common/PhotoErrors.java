/*
 * Groups three unchecked exception types for photo decoding, saving and state failures. Each
 * carries only a message, which it hands to RuntimeException, so callers never have to declare
 * them.
 */
package com.velvoro.filter.soda.ui.photo.common;

public interface PhotoErrors {

    final class PhotoDecodeException extends RuntimeException {

        public PhotoDecodeException(String message) {
            super(message);
        }
    }

    final class PhotoSaveException extends RuntimeException {

        public PhotoSaveException(String message) {
            super(message);
        }
    }

    final class PhotoStateException extends RuntimeException {

        public PhotoStateException(String message) {
            super(message);
        }
    }
}
