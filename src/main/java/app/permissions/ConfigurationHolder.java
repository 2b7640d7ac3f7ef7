/*
 * Pairs an enabled flag with a configuration object, which one constructor takes as an Android
 * Configuration and the other as a StoredValue.
 */
package app.permissions;

import android.content.res.Configuration;

import app.common.StoredValue;

public final class ConfigurationHolder {
  public final boolean enabled;
  public final Object configuration;

  public ConfigurationHolder(boolean enabled, Configuration configuration) {
    this.enabled = enabled;
    this.configuration = configuration;
  }

  public ConfigurationHolder(StoredValue config, boolean enabled) {
    this.enabled = enabled;
    this.configuration = config;
  }
}
