/*
 * Plain holder of the account server's settings: base URL, the login, register and ac paths,
 * backup URLs, and cipher key and IV.
 */
package app.config;

// The account server's settings, filled by CommonUtils.createServerConfig().
public class ServerConfig {
    public String baseUrl;
    public String loginPath;
    public String registerPath;
    public String acPath;
    public String[] backupUrls;
    public String namePrefix;
    public String passphrase;
    public String version;
    public String cipherKey;
    public String cipherIv;
}
