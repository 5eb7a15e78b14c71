// Part of the server stand-in (see PayServer): the notices the operators publish (公告 0, 最新活动 1,
// 行业资讯 2), served by NoticeApi.
package standin.server;

import java.util.ArrayList;
import java.util.List;

public class Notices {

	public static class Notice {
		public int id, type;
		public String title, summary, content, logo;
		/** publishing time, ms */
		public long time;
	}

	private final List<Notice> list = new ArrayList<Notice>();
	private int nextId = 1;
	private long lastTime;

	synchronized Notice add(int type, String title, String summary, String content, String logo) {
		Notice n = new Notice();
		n.id = nextId++;
		n.type = type;
		n.title = title;
		n.summary = summary;
		n.content = content;
		n.logo = logo;
		// one second apart at least, so the newest is always last
		n.time = lastTime = Math.max(System.currentTimeMillis() / 1000 * 1000, lastTime + 1000);
		list.add(n);
		return n;
	}

	/** the notices of one type (or all with type -1), newest first */
	synchronized List<Notice> list(int type) {
		List<Notice> out = new ArrayList<Notice>();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (type < 0 || list.get(i).type == type) {
				out.add(list.get(i));
			}
		}
		return out;
	}

	synchronized Notice get(int id) {
		for (Notice n : list) {
			if (n.id == id) {
				return n;
			}
		}
		return null;
	}

	synchronized void clear() {
		list.clear();
	}
}
