package dev.galtevik.client.net;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galtevik.stubs.AccountService;
import java.nio.file.Path;
import net.minecraft.client.main.Host;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Started as a premium account (--userType msa --accessToken), the skin desk sets the skin at the account service. */
@Timeout(60)
class SkinsPremiumTest {
    @TempDir static Path dir;

    @Test
    void premiumApplyReachesAccountService() throws Exception {
        Host host = Main.start("--gameDir", dir.toString(), "--userType", "msa", "--accessToken", "T");
        AccountService accounts = AccountService.start();
        accounts.skin("Alex_W", SkinsTest.png(), true);
        accounts.account("T", "Player");
        System.setProperty("galtevik.accounts.url", accounts.url());
        try {
            host.exec("open SkinsScreen");
            host.exec("type Alex_W");
            host.exec("key enter");
            int[] apply = SkinsTest.at(host.exec("render"), "Ustaw skin");
            SkinsTest.until(() -> host.exec("render").contains("Wczytywanie") ? "" : "loaded", "loaded");
            host.exec("click " + apply[0] + " " + apply[1]);
            SkinsTest.until(() -> host.exec("render"), "Skin ustawiony!");
            AccountService.Skin set = accounts.skinOf("Player");
            assertTrue(set != null && set.slim(), "the account service has no slim skin for Player");
        } finally {
            accounts.stop();
            System.clearProperty("galtevik.accounts.url");
        }
    }
}
