/*
 * Immutable pair of language and country codes; both are stored as given, with no check for null
 * or case.
 */
package com.alterel.model;

/**
 * The language setting: a language and a country code, either may be empty.
 */
public class LanguageSetting {
    private final String language;
    private final String country;

    public LanguageSetting(String language, String country) {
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
