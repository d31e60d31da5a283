/*
 * Acts as an Eclipse content describer that reports every input as valid. When the byte order mark
 * is requested for a byte stream, it records it in the description. Detection reads at most the
 * first three bytes and recognises the UTF-8, UTF-16LE and UTF-16BE marks.
 */
package com.dradalia.treeagepro.ext;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.ITextContentDescriber;

/**
 * Content describer that accepts any content and reports its byte order mark.
 */
public class DMTextContentDescriber implements ITextContentDescriber {
        /**
         * Lists the byte order mark as the only description property this describer can fill.
         */
        private static final QualifiedName[] SUPPORTED_OPTIONS = {
                IContentDescription.BYTE_ORDER_MARK
        };

        /**
         * A Reader delivers decoded characters, so there are no bytes from which to read a mark.
         */
        public int describe(Reader input, IContentDescription description) throws IOException {
                return VALID;
        }

        public int describe(InputStream input, IContentDescription description) throws IOException {
            if (description != null) {
                if (description.isRequested(IContentDescription.BYTE_ORDER_MARK)) {
                    byte[] byteorderMark = DMTextContentDescriber.Util.getByteOrderMark(input);
                    // With no mark found, the property is left unset rather than set to null.
                    if (byteorderMark != null) {
                        description.setProperty(IContentDescription.BYTE_ORDER_MARK, byteorderMark);
                    }
                    return VALID;
                }
            }
            return VALID;
        }

        public QualifiedName[] getSupportedOptions() {
                return SUPPORTED_OPTIONS;
        }

        static class Util {
                /**
                 * The stream is left advanced past the bytes read. Example: EF BB BF gives UTF-8,
                 * FF FE gives UTF-16LE, FE FF gives UTF-16BE, and EF BB 00 gives null. A short
                 * stream reads -1, matches nothing and yields null.
                 */
                public static byte[] getByteOrderMark(InputStream input) throws IOException {
                        int b1 = input.read();
                        if (b1 == 0xEF) { // UTF-8
                                int b2 = input.read();
                                int b3 = input.read();
                                if (b2 == 0xBB && b3 == 0xBF)
                                        return IContentDescription.BOM_UTF_8;
                        } else if (b1 == 0xFF) {
                                int b2 = input.read();
                                if (b2 == 0xFE)     // UTF-16LE
                                        return IContentDescription.BOM_UTF_16LE;
                        } else if (b1 == 0xFE) {
                                int b2 = input.read();
                                if (b2 == 0xFF)     // UTF-16BE
                                        return IContentDescription.BOM_UTF_16BE;
                        }
                        return null;
                }
        }
}
