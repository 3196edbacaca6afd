/*
 * Plain mutable holder with public fields and no checks; every field stays null until the caller
 * sets it, and nothing here validates URLs or keys.
 */
package app.netconfig;

/**
 * What ConfigUploader posts to fetch the ad config: the account server's ac URL and a backup
 * one, the AES key and IV, and the client's name, version, installer and package.
 */
public class ConfigRequest {
    public String primaryUrl;
    public String fallbackUrl;
    public String appVersion;
    public String installer;
    public String name;
    public String aesKey;
    public String aesIv;
    public String packageName;
}
