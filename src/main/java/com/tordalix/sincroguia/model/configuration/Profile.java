package com.tordalix.sincroguia.model.configuration;

/**
 * A row of R.array.profile_options, with the same fields as a Configuration row.
 */
public class Profile extends Configuration {

}
