/*
 * Renders each value bytes.byteAt(i) returns, for i below bytes.size(), as text: quotes, backslash and
 * common control characters get backslash escapes, printable ASCII is copied, and every other byte
 * becomes a three-digit octal escape.
 */
package app.chain;

public abstract class ByteStringEscaper {
    public static String escape(com.google.crypto.tink.shaded.protobuf.ByteString bytes) {
        StringBuilder sb = new StringBuilder(bytes.size());

        for (int i = 0; i < bytes.size(); i++) {
            byte byteVal = bytes.byteAt(i);
            switch (byteVal) {
                case '\"':
                    sb.append("\\\"");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case 7:
                    sb.append("\\a");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case 11:
                    sb.append("\\v");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    // Bytes are signed, so values 0x80 and up are negative and always fall to the
                    // octal branch.
                    if (byteVal >= 32 && byteVal <= 126) {
                        sb.append((char) byteVal);
                    } else {
                        // Non-printable bytes become three-digit octal escapes.
                        sb.append('\\');
                        // The shifts act on the sign-extended int, but the masks keep only the
                        // byte's low eight bits: 0xC3 (-61) gives digits 3, 0, 3, so \303, and 0
                        // gives \000.
                        sb.append((char) (((byteVal >>> 6) & 3) + 48));
                        sb.append((char) (((byteVal >>> 3) & 7) + 48));
                        sb.append((char) ((byteVal & 7) + 48));
                    }
                    break;
            }
        }

        return sb.toString();
    }
}
