/*
 * Tests the Branch deep-link logging of the game's activity. Each test starts the activity with a
 * link, while the Game rule routes Branch to BranchServer and copies System.err into a log.
 * awaitLog pumps the main looper until a given line appears, and the tests then check the logged
 * fields, a session restarted by a second link, and a failed start.
 */
package net.talveren.unitywebview;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.ixledor.Game;

import io.branch.referral.Branch;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.BranchServer;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @Rule
    public final Game game = new Game();

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void logsTheLinkThatStartedTheGame() throws Exception {
        // %2F decodes to a slash, so the identifier is logged as item/7, and the unknown key bonus
        // shows up in the JSON of the link's parameters.
        game.start(link("https://boom.app.link/a?$og_title=Shop&$canonical_identifier=item%2F7&~channel=mail&$deeplink_path=shop&bonus=5"));

        // The test waits for the control params line and expects the other lines to be in the log
        // by then.
        String log = game.awaitLog("BranchIO control params");
        assertTrue(log.contains("BranchIO init complete!"));
        assertTrue(log.contains("BranchIO title Shop"));
        assertTrue(log.contains("BranchIO CanonicalIdentifier item/7"));
        assertTrue(log.contains("\"bonus\":\"5\""));
        assertTrue(log.contains("BranchIO Channel mail"));
        assertTrue(log.contains("$deeplink_path=shop"));
    }

    @Test
    public void restartsTheSessionForANewLink() throws Exception {
        ActivityController<CUnityPlayerActivity> controller = game.start(link("https://boom.app.link/a?~channel=mail"));
        game.awaitLog("BranchIO Channel mail");

        // branch_force_new_session makes the second link start a new session, whose parameters are
        // logged as JSON after "BranchIO".
        controller.newIntent(link("https://boom.app.link/b?$og_title=Bonus").putExtra("branch_force_new_session", true));

        assertTrue(game.awaitLog("\"$og_title\":\"Bonus\"").contains("BranchIO{"));
    }

    @Test
    public void logsAnError() throws Exception {
        // Every POST is answered with status 500 and an error message, so starting the session
        // fails and the logged cause includes "refused".
        Branch.getInstance().setBranchRemoteInterface(new BranchServer() {
            @Override
            public BranchResponse doRestfulPost(String url, JSONObject payload) {
                return new BranchResponse("{\"error\":{\"message\":\"refused\"}}", 500);
            }
        });
        game.start(link("https://boom.app.link/a?~channel=mail"));

        assertTrue(game.awaitLog("BranchIO init failed. Caused by -").contains("refused"));
    }
}
