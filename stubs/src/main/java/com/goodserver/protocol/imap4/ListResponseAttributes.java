// Stand-in for the IMAP server framework's LIST name attribute list.
package com.goodserver.protocol.imap4;

import java.util.ArrayList;
import java.util.List;

public class ListResponseAttributes {
    private List attrs = new ArrayList();

    public void add(ListResponseAttribute attr) {
        attrs.add(attr);
    }

    public String toString() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < attrs.size(); i++)
            b.append(i > 0 ? " " : "").append(attrs.get(i));
        return "(" + b + ")";
    }
}
