// Stand-in for Firebase data transport's scheduler config (outside library, renamed config.ServiceSettings).
package config;

public interface ServiceSettings {
}
