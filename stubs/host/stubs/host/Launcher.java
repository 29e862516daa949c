// Stands in for the Android system (the host): the README's start command, which runs the app under Robolectric with the stand-ins of stubs/ and plays the user's actions.
package stubs.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
}
