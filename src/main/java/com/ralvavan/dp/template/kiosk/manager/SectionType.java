/*
 * Wraps the Section enum, which picks the issues KioskIssueManager.getIssues returns and names the
 * list whose spinner a fetch requests.
 */
package com.ralvavan.dp.template.kiosk.manager;

/**
 * The kiosk's sections of issues.
 */
public class SectionType
{
    /** STORE: every issue of the catalogue; LIBRARY: the issues downloaded to the device. */
    public enum Section
    {
        STORE, LIBRARY
    }
}
