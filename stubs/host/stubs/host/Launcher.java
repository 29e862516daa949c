// Stands in for the Android system (the host): the README's start command, which runs the app under Robolectric with the stand-ins of stubs/ and plays the user's actions.
package stubs.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.ralrovex.common.AreaCatalog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubs.group.GroupServer;
import stubs.web.WebStandIn;

/**
 * The README's start command: {@code mvn -q test -Dtest=stubs.host.Launcher -Dstart.actions="..."}.
 * Actions, separated by ';', are those of {@link Host#play}. After the start and after each
 * action it prints the screen; at the end it saves the window as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		WebStandIn web = WebStandIn.start();
		holdMaps(web);
		// the group server refuses every login: nothing here lets the app's subscription check pass
		GroupServer group = GroupServer.start();
		try {
			Host host = new Host();
			host.launch();
			System.out.println("== started " + host.activity.getClass().getName());
			host.show();
			for (String action : System.getProperty("start.actions", "").split(";")) {
				if (action.trim().length() > 0) {
					System.out.println("== " + action.trim());
					try {
						host.play(action.trim());
					} catch (IllegalArgumentException e) {
						System.out.println("  !! " + e.getMessage());
					}
					host.show();
				}
			}
			host.savePng("target/start.png");
		} finally {
			group.stop();
			web.stop();
		}
	}

	/**
	 * The web stand-in holds what the download screen can ask for: each area of its catalogs at
	 * its catalog size, and the live maps of stubs/web/live-maps.txt.
	 */
	private static void holdMaps(WebStandIn web) throws Exception {
		for (ArrayList<ArrayList<AreaCatalog.Area>> catalog : List.of(AreaCatalog.getPropertyAreaSets(),
				AreaCatalog.getPropertyBaseSets(), AreaCatalog.getFieldAreaSets(), AreaCatalog.getFieldBaseSets(),
				AreaCatalog.getSeaAreaSets(), AreaCatalog.getTerrainAreaSets(), AreaCatalog.getAreaSets2022(),
				AreaCatalog.getAltReleases(), AreaCatalog.getAllReleases(), AreaCatalog.getSeaNorwayAreaSets(),
				AreaCatalog.getTerrainSwedenAreaSets(), AreaCatalog.getAreaSets2023Oct(),
				AreaCatalog.getTerrainNorwayAreaSets(), AreaCatalog.getAreaSets2023Mar(), AreaCatalog.getMgrsAreaSets())) {
			for (ArrayList<AreaCatalog.Area> row : catalog)
				for (AreaCatalog.Area area : row)
					web.hold(area.getCode(), area.getVersion(), area.getDate(), area.getOffset());
		}
		for (String line : Files.readAllLines(Paths.get("stubs/web/live-maps.txt"))) {
			String[] f = line.split(" ");
			if (!line.startsWith("#"))
				web.list(f[0], Integer.parseInt(f[1]), f[2], Long.parseLong(f[3]), f[4], Integer.parseInt(f[5]),
						f[6].equals("-") ? null : f[6]);
		}
	}
}
