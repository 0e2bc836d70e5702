package com.cisco.aesop.cli;

/**
 * Config commands that give this place their lines in running-config by phase, lower first.
 */
public interface ConfigPhase {
    int config_phase();
}
