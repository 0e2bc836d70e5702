package com.cisco.aesop.cli;

import java.util.ArrayList;
import java.util.List;

/**
 * One mode of the grammar: its name, its prompt and the command entries typed in it.
 */
public class GramMode {
    String name, prompt;
    List entries = new ArrayList();

    GramMode(String name, String prompt) {
        this.name = name;
        this.prompt = prompt;
    }

    public String getName() {
        return name;
    }
}
