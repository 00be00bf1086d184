package com.tordalix.sincroguia.constants;

public class ServerConstant {

    /**
     * Languages the server answers in, as upper-case ISO 639-1 codes.
     */
    public static final String[] LANGUAGES = { "ES", "EN" };
}
