package app.ads.player;

import java.util.Comparator;
import java.util.List;

/** Orders shown offsets as the view's getSortedOffsets orders its breaks. */
public class AdsShowComparator implements Comparator<String> {
	private final List<String> sortedOffsets;

	public AdsShowComparator(AdsPlayerView view) {
		sortedOffsets = view.getSortedOffsets();
	}

	@Override public int compare(String o1, String o2) {
		// An offset missing from the view's list has index -1, so it sorts first. Indices are
		// small, so the subtraction cannot overflow.
		return sortedOffsets.indexOf(o1) - sortedOffsets.indexOf(o2);
	}
}
