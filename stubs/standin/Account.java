// Stand-in for the app's web API server (the real one can't be had here): one user account it keeps in memory.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One account of the stand-in server. Fields are public so tests can read them; the server
 * changes them only while it holds its own lock.
 */
public class Account {

	public String id;
	public String email;		// null for a Facebook-only account
	public String password;		// null for a Facebook-only account
	public String fbUserId;		// null when not connected to Facebook
	public boolean fbLike;
	public String firstName = "";
	public String lastName = "";
	public int availablePoints;
	public int pendingPoints;
	public int lifetimePoints;	// every point ever earned; rewards unlock by it
	public int tokens;
	public String referralId;
	public List<Notification> notifications = new ArrayList<Notification>();
	public Map<String, Integer> sweepEntries = new HashMap<String, Integer>();	// sweepstake id -> entries

	public int unreadCount() {
		int count = 0;
		for (Notification n : notifications) {
			if (n.state.equals("new"))
				count++;
		}
		return count;
	}

	public static class Notification {
		public String key;
		public String text;
		public String amount;
		public String state;	// "new" or "read"
		public String date;		// yyyy-MM-dd HH:mm:ss
	}
}
