/*
 * Stand-ins for the devices and servers the app talks to (not part of the app): starts them all for
 * the start command.
 */
package standin;

public final class Standins {

    public static void startAll() throws Exception {
        ActivationServer.start();
        NewsServer.files.put("BMW_EN_1_NEWS.txt", "Welcome! This is the news of the stand-in news server.");
        NewsServer.start();
        VehicleServer.start();
        DatabaseServer.start(new java.io.File("src/main/assets"));
        DongleStandIn.startForApp();
        standin.hud.HudStandIn hud = new standin.hud.HudStandIn();
        app.prefs.PrefRegistry.BmwHudPrefs.hudHost.setValue("127.0.0.1");
        app.prefs.PrefRegistry.BmwHudPrefs.hudPort.setValue(hud.port());
        System.out.println("== HUD stand-in on 127.0.0.1:" + hud.port());
    }
}
