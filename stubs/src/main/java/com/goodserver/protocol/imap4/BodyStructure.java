// Stand-in for the IMAP server framework's BODYSTRUCTURE tree (RFC 3501 body, without extension data).
package com.goodserver.protocol.imap4;

import java.util.ArrayList;
import java.util.List;

public class BodyStructure {
    private BodyTypeMPart mpart;
    private BodyType1Part onePart;

    public BodyStructure(BodyTypeMPart mpart) {
        this.mpart = mpart;
    }

    public BodyStructure(BodyType1Part onePart) {
        this.onePart = onePart;
    }

    public BodyTypeMPart getBodyTypeMPart() {
        return mpart;
    }

    public BodyType1Part getBodyType1Part() {
        return onePart;
    }

    public String toString() {
        return mpart != null ? mpart.toString() : onePart.toString();
    }

    public static class BodyTypeMPart {
        private List body = new ArrayList();
        private String subtype;

        public BodyTypeMPart(String subtype) {
            this.subtype = subtype;
        }

        /** The parts, each a BodyStructure. */
        public List getBody() {
            return body;
        }

        public String toString() {
            StringBuilder b = new StringBuilder("(");
            for (int i = 0; i < body.size(); i++)
                b.append(body.get(i));
            return b.append(' ').append(ProtocolFormatStringHelper.quote(subtype)).append(')').toString();
        }
    }

    public static class BodyType1Part {
        private BodyTypeBasic basic;
        private int lines;

        /** lines is the text line count, or -1 for a part that is not text. */
        public BodyType1Part(BodyTypeBasic basic, int lines) {
            this.basic = basic;
            this.lines = lines;
        }

        public BodyTypeBasic getBodyTypeBasic() {
            return basic;
        }

        public String toString() {
            return "(" + basic + (lines < 0 ? "" : " " + lines) + ")";
        }
    }

    public static class BodyTypeBasic {
        private String mediaType, subtype, params, id, description, encoding, octets;

        /** params is the formatted parameter list or NIL. */
        public BodyTypeBasic(String mediaType, String subtype, String params, String id, String description,
                String encoding, String octets) {
            this.mediaType = mediaType;
            this.subtype = subtype;
            this.params = params;
            this.id = id;
            this.description = description;
            this.encoding = encoding;
            this.octets = octets;
        }

        public String getMediaType() {
            return mediaType;
        }

        public void setBodyFieldOctets(String octets) {
            this.octets = octets;
        }

        public String toString() {
            return ProtocolFormatStringHelper.quote(mediaType) + " " + ProtocolFormatStringHelper.quote(subtype) + " "
                    + params + " " + ProtocolFormatStringHelper.toNString(id, null) + " "
                    + ProtocolFormatStringHelper.toNString(description, null) + " "
                    + ProtocolFormatStringHelper.quote(encoding) + " " + octets;
        }
    }
}
