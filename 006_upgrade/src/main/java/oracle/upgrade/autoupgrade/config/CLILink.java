package oracle.upgrade.autoupgrade.config;

/**
 * One link of the startup chain; each link works on the gear and hands it to the next one.
 */
public abstract class CLILink {

    private CLILink next;

    /**
     * Sets the link that runs after this one.
     *
     * @return the given link, so chains read left to right
     */
    public CLILink setNextLink(CLILink next) {
        this.next = next;
        return next;
    }

    public abstract void process(SettingsGear gear);

    protected void nextLink(SettingsGear gear) {
        if (next != null) {
            next.process(gear);
        }
    }
}
