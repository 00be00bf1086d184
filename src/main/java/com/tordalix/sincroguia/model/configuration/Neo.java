package com.tordalix.sincroguia.model.configuration;

/**
 * A row of R.array.profile_neo_options, with the same fields as a Configuration row.
 */
public class Neo extends Configuration {

}
