/*
 * Decodes raw bytes into a String using JGit's Constants.CHARSET, falling back step by step. The
 * first pass is strict and throws on bad input, and the second pass substitutes replacement
 * characters. If even that fails, a manual pass keeps non-negative bytes as characters and writes
 * each negative byte as a quote followed by its unsigned value.
 */
package lannolin;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import org.eclipse.jgit.lib.Constants;

public class ByteDecoder {
    private static final Logger logger = LoggerFactory.getLogger("smartgit.core.path");

    public static String decodeBytes(byte[] bytes) {
        try {
            CharsetDecoder decoder = Constants.CHARSET.newDecoder();
            // REPORT makes decode throw, so the replacing pass below runs only when the bytes are
            // not valid in the charset.
            decoder.onMalformedInput(CodingErrorAction.REPORT);
            decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
            return decoder.decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            try {
                CharsetDecoder decoder = Constants.CHARSET.newDecoder();
                // This pass swaps bad sequences for the decoder's replacement string instead of
                // failing.
                decoder.onMalformedInput(CodingErrorAction.REPLACE);
                decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
                return decoder.decode(ByteBuffer.wrap(bytes)).toString();
            } catch (CharacterCodingException e1) {
                // Last resort: copy ASCII bytes as-is and write the others as numbers
                StringBuilder builder = new StringBuilder();
                for (byte b : bytes) {
                    if(b >= 0) {
                        builder.append((char)b);
                    } else {
                        // For example, byte -61 gives 256 + -61 = 195, appended as a double quote
                        // followed by 195.
                        builder.append("\"" + (256 + b));
                    }
                }

                return builder.toString();
            }
        } catch (IllegalArgumentException e) {
            // The input is logged as hex before rethrowing, so the bytes that caused the failure
            // are recorded.
            logger.error(Strings.appendHexBytes(bytes, new StringBuilder()).toString());
            throw e;
        }
    }
}
