package com.cisco.aesop.imap4.cli;

import com.cisco.aesop.cli.GramMode;
import com.cisco.aesop.cli.ModeState;

/**
 * Placeholder for the a "modestate" during the processing of commands.
 *
 * Holds the name and the "nvgen" sorting prefix of the current mode.
 */
public class ModeName extends ModeState {
    String  name, sort_prefix;

    /**
     * Our constructor.
     *
     * @param parent Previous ModeName
     * @param mode The GramMode we are currently in
     * @param name The text describing where we are in the hierarchy
     */
    public ModeName(ModeState parent, GramMode mode, String name) {
        super(parent, mode);
        this.name = name;
    }


    public ModeName(ModeState parent, GramMode mode) {
        super(parent, mode);
    }

    /**
     * Set the name attribute
     *
     * @param name The name of the object being embodied by this class instance
     */
    public void setname(String name) {
        this.name=name;
    }

    /**
     * Get the name attribute
     *
     * @return The name of the object being embodied by this class instance
     */
    public String getname() {
        return(this.name);
    }

    /**
     * Set the sorting prefix for this instance
     *
     * @param sort The prefix string to use for  "nvgen" sorting
     */
    public void setsort(String sort) {
        this.sort_prefix=sort;
    }

    /**
     * Get the sorting prefix for this instance
     *
     * @return The prefix string used for "nvgen" sorting
     */
    public String getsort() {
        return(this.sort_prefix);
    }

    /**
     * Display routine
     *
     * Returns the given prompt text prefixed with a space.
     */
    public String format(String prompt_so_far) {
        return(" ".concat(prompt_so_far));
    }

}
