/*
 * Holds one constant, so every FileType value is Unknown or null.
 */
package com.drarivik.cleaner.bean;

/**
 * Kind of file a junk entry stands for; entries start as Unknown.
 */
public enum FileType {
    Unknown
}
