package com.alterel.model;

/**
 * The language setting: a language and a country code, either may be empty.
 */
public class ScheduledTask {
    private final String language;
    private final String country;

    public ScheduledTask(String language, String country) {
        this.language = language;
        this.country = country;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }
}
