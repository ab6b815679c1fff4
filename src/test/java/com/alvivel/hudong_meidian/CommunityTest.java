/*
 * Drives the community tab and the screens it opens (article page, post detail, picture pager,
 * personal page, image and video publishing, video player) against StubServer. Each check looks at
 * both the UI and the server's posts, likes, complaints, users and uploads lists. Most tests call
 * openFeed to host CommunityFragment in a bare FragmentActivity. They then reach rows through row
 * and click, which shift every index by one for the pull header, and catch each started screen
 * with next before building it from that intent. logIn seeds the stored user before any screen
 * that reads it, and post and likes search the server lists for the assertions.
 */
package com.alvivel.hudong_meidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.alvivel.hudong_meidian.wode.DengLuActivity;
import com.alvivel.hudong_meidian.wode.PersonalPageActivity;
import com.alvivel.myview.XCFlowLayout;
import com.google.gson.JsonObject;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** Community tab: feed, articles, posts, likes, reports, personal pages, publishing (J19–J28). */
@Config(qualifiers = "w360dp-h4000dp")
public class CommunityTest extends AppTestCase {
	/**
	 * Set by openFeed; tests that never call it leave both null. feed is the ListView inside the
	 * pull-to-refresh container, not the container itself.
	 */
	FragmentActivity host;
	ListView feed;

	/** The community tab as MainActivity shows it, in a plain FragmentActivity; waits for a first page. */
	private void openFeed() throws Exception {
		// setup() takes the activity to resumed, so executePendingTransactions drives the added
		// fragment through its lifecycle and builds its views at once.
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CommunityFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// li_community is the pull-to-refresh container; its first child is the list that holds
		// the header and item rows.
		feed = (ListView) ((ViewGroup) host.findViewById(R.id.li_community)).getChildAt(0);
		// With no posts the list never gets an item row, so waiting would fail after 10 s;
		// emptyPagesAndFailedPublishing opens an empty feed and relies on skipping this wait.
		if (!server.posts.isEmpty()) {
			// More than one child means at least one item row has been laid out below the header.
			waitFor(() -> feed.getAdapter() != null && feed.getChildCount() > 1);
		}
	}

	private static void settle() {
		// Runs main-looper work posted up to a second ahead, so delayed posts from the list and
		// refresh views finish before rows are read or the next pull begins.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Row of item i (0-based; row 0 of the list is the pull header). */
	private static View row(ListView list, int i) {
		settle();
		// getChildAt counts only visible children, so the header-shifted position i + 1 is offset
		// by the first visible position; e.g. item 9 with first visible 3 is child 7. It gives
		// null for a row outside the visible range.
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}


	private static void click(ListView list, int i) {
		// Position and id are both the header-shifted index i + 1, the adapter position of item i.
		list.performItemClick(row(list, i), i + 1, i + 1);
	}

	/** A finger drag on a pull-to-refresh view: down pulls from the top, else from the bottom. */
	private static void pull(View ptr, boolean down) {
		long t = SystemClock.uptimeMillis();
		// One large move of 800 px: a down pull goes from y 100 to 900, an up pull from 900 to
		// 100.
		float from = down ? 100 : 900, to = down ? 900 : 100;
		// All three events share down time t, making them one gesture; event times step by 10 ms.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, to, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, to, 0));
	}

	private static int items(ListView list) {
		// Subtracts the header row, so an adapter count of 11 means 10 feed items.
		return list.getAdapter().getCount() - 1;
	}

	private Intent next(Activity a, Class<?> expected) {
		// getNextStartedActivity consumes the recorded intent, so consecutive calls see successive
		// starts; with nothing started it is null and the next line throws NullPointerException.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	private JsonObject post(String in_id) {
		// Returns the element held in server.posts itself, so changes the server makes later show
		// through it; null when no post has that in_id.
		for (JsonObject p : server.posts) {
			if (in_id.equals(p.get("in_id").getAsString())) {
				return p;
			}
		}
		return null;
	}

	private boolean likes(String u_id, String in_id) {
		// True only for a record pairing exactly this user and post; both ids are compared as
		// strings.
		for (JsonObject l : server.likes) {
			if (u_id.equals(l.get("u_id").getAsString()) && in_id.equals(l.get("in_id").getAsString())) {
				return true;
			}
		}
		return false;
	}

	// Feed order (newest first): 0 video 5 (阿杰), 1 image 4 (小美), 2 article 3, 3 image 2 (阿杰), 4 image 1 (小美).

	@Test
	public void j19_feedShowsArticleImageAndVideoRowsAndPagesBothWays() throws Exception {
		// Seven clones of post 2 with ids 6 to 12 bring the server to 12 posts, two more than the
		// 10 shown on the first page.
		for (int i = 6; i <= 12; i++) {
			// deepCopy keeps the new in_id and in_title off post 2 itself.
			JsonObject p = post("2").deepCopy();
			p.addProperty("in_id", String.valueOf(i));
			p.addProperty("in_title", "帖子" + i);
			server.posts.add(p);
		}
		openFeed();
		assertEquals(10, items(feed));
		// The clones 12 down to 6 fill items 0 to 6, so items 7, 8 and 9 are posts 5, 4 and 3.
		View video = row(feed, 7), image = row(feed, 8), article = row(feed, 9);
		assertEquals("剪发过程记录", text(video, R.id.tv_describe2));
		assertEquals("阿杰", text(video, R.id.tv_nickname2));
		assertEquals("日系编发教程", text(image, R.id.tv_describe));
		assertEquals("小美", text(image, R.id.tv_nickname));
		assertEquals("编发教程 日系发型 ", text(image, R.id.tv_label));
		assertEquals(" 养发护发 ", text(article, R.id.zixun_title));
		assertEquals("1.2万", text(article, R.id.zixun_yuelan));

		View ptr = host.findViewById(R.id.li_community);
		// A pull from the bottom fetches the next page; posts 2 and 1 are appended, giving 12
		// items with post 1 last.
		pull(ptr, false);
		waitFor(() -> items(feed) == 12);
		assertEquals("今天换了新发型", text(row(feed, 11), R.id.tv_describe));
		// Lets the previous refresh finish before the opposite pull starts.
		settle();
		// A pull from the top reloads page 1 and replaces the list, dropping back from 12 to the
		// 10 newest, so item 0 is post 12.
		pull(ptr, true);
		waitFor(() -> items(feed) == 10);
		assertEquals("帖子12", text(row(feed, 0), R.id.tv_describe));

		// A new view of the same fragment shows page 1 once.
		android.support.v4.app.FragmentManager fm = host.getSupportFragmentManager();
		android.support.v4.app.Fragment tab = fm.findFragmentById(android.R.id.content);
		// Detaching then attaching destroys and rebuilds the fragment's views while keeping the
		// same fragment instance.
		fm.beginTransaction().detach(tab).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(tab).commit();
		fm.executePendingTransactions();
		// The old view tree was discarded, so the new list has to be looked up again.
		ListView again = (ListView) ((ViewGroup) host.findViewById(R.id.li_community)).getChildAt(0);
		waitFor(() -> again.getAdapter() != null && items(again) == 10);
		// A load arriving late after the first answer would push the count past 10; checking again
		// after settle catches it.
		settle();
		assertEquals(10, items(again));
	}

	@Test
	public void j20_articleRowOpensItsPage() throws Exception {
		openFeed();
		// Item 2 is article 3.
		click(feed, 2);
		Intent i = next(host, ZiXunXiangQingActivity.class);
		// The id extra carries the full article URL, and the page loads exactly that URL in its
		// WebView.
		assertEquals(server.base() + "/article/3", i.getStringExtra("id"));
		assertEquals("养发护发", i.getStringExtra("title"));
		ZiXunXiangQingActivity page = Robolectric.buildActivity(ZiXunXiangQingActivity.class, i).setup().get();
		WebView web = page.findViewById(R.id.webview_zixun);
		assertEquals(server.base() + "/article/3", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void j21_postOpensDetailWithPicturesAndPictureOpensPager() throws Exception {
		openFeed();
		// Item 4 is image post 1, passed to the detail as in_id "1".
		click(feed, 4);
		Intent i = next(host, CommunityDetailActivity.class);
		assertEquals("1", i.getStringExtra("in_id"));
		CommunityDetailActivity detail = Robolectric.buildActivity(CommunityDetailActivity.class, i).setup().get();
		assertEquals("小美", text(detail.getWindow().getDecorView(), R.id.tv_nickname));
		// tv_like shows the post's like count, 2 here.
		assertEquals("2", text(detail.getWindow().getDecorView(), R.id.tv_like));
		GridView grid = detail.findViewById(R.id.gdv_community);
		assertEquals(2, grid.getAdapter().getCount());
		// Tapping picture 1 opens the pager at position 1 with the list of all picture URLs; the
		// second entry is checked.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent pager = next(detail, ImagePagerActivity.class);
		assertEquals(1, pager.getIntExtra("position", 0));
		assertEquals(server.base() + "/img/review.png", pager.getStringArrayListExtra("storeImgsList2").get(1));
	}

	@Test
	public void j22_likeAndUnlikeFromFeedAndDetail() throws Exception {
		logIn("1", "13800000001", "小美");
		openFeed();
		// Row 1 is post 4, which starts with 0 likes and no like from user 1.
		View like = row(feed, 1).findViewById(R.id.ll_like);
		like.performClick();
		waitFor(() -> "已点赞".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(like, R.id.tv_like));
		assertTrue(likes("1", "4"));
		// A second tap on the same view unlikes, so both the shown count and the server's in_count
		// fall back to 0.
		like.performClick();
		waitFor(() -> "取消点赞".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", text(like, R.id.tv_like));
		assertEquals("0", post("4").get("in_count").getAsString());
		// liked meanwhile elsewhere: the answer "已经点过赞了" leaves the button usable
		JsonObject elsewhere = new JsonObject();
		elsewhere.addProperty("u_id", "1");
		elsewhere.addProperty("in_id", "4");
		server.likes.add(elsewhere);
		like.performClick();
		waitFor(like::isClickable);

		// Item 3 is post 2, which user 1 has already liked on the server, so the detail's like
		// button opens selected.
		click(feed, 3);
		CommunityDetailActivity detail = Robolectric.buildActivity(CommunityDetailActivity.class,
				next(host, CommunityDetailActivity.class)).setup().get();
		View dlike = detail.findViewById(R.id.ll_like);
		assertTrue(dlike.isSelected());
		dlike.performClick();
		waitFor(() -> !dlike.isSelected() && dlike.isClickable());
		assertEquals("0", text(dlike, R.id.tv_like));
		assertEquals("0", post("2").get("in_count").getAsString());
		// Same user with in_id 2, so the detail's next like is refused in the same way.
		JsonObject alsoElsewhere = elsewhere.deepCopy();
		alsoElsewhere.addProperty("in_id", "2");
		server.likes.add(alsoElsewhere);
		dlike.performClick();
		waitFor(dlike::isClickable);
	}

	@Test
	public void j23_reportPostFromDetailPopup() throws Exception {
		openFeed();
		// Item 1 is post 4, and the complaint must carry that in_id.
		click(feed, 1);
		CommunityDetailActivity detail = Robolectric.buildActivity(CommunityDetailActivity.class,
				next(host, CommunityDetailActivity.class)).setup().get();
		detail.findViewById(R.id.img_more).performClick();
		// The popup opened by img_more is the latest one Robolectric recorded.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView report = popup.getContentView().findViewById(R.id.item_popupwindows_cmnPhoto);
		assertEquals("举报", report.getText().toString());
		report.performClick();
		// The complaint reaching the server is awaited first, then the toast shown after the
		// answer.
		waitFor(() -> server.complaints.size() == 1);
		assertEquals("4", server.complaints.get(0).get("in_id").getAsString());
		waitFor(() -> "已投诉，正在处理中...".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void j24_authorOpensPersonalPageWithTheirPosts() throws Exception {
		logIn("1", "13800000001", "小美");
		openFeed();
		// The head image of row 3 (post 2 by 阿杰) opens the author's page with bu_id "2".
		row(feed, 3).findViewById(R.id.img_head).performClick();
		Intent i = next(host, PersonalPageActivity.class);
		assertEquals("2", i.getStringExtra("bu_id"));
		PersonalPageActivity page = Robolectric.buildActivity(PersonalPageActivity.class, i).setup().get();
		ListView list = (ListView) ((ViewGroup) page.findViewById(R.id.plistv_personal)).getChildAt(0);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("阿杰", text(page.getWindow().getDecorView(), R.id.tv_pnickname));
		// 阿杰 has two posts: video 5 in row 0 and post 2 in row 1, which user 1 has liked, so its
		// button starts selected.
		assertEquals(2, items(list));
		assertEquals("剪发过程记录", text(row(list, 0), R.id.tv_describe2));
		View like = row(list, 1).findViewById(R.id.ll_like);
		assertTrue(like.isSelected());
		like.performClick();
		waitFor(() -> "取消点赞".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(likes("1", "2"));
	}

	@Test
	public void j25_publishImagePost() throws Exception {
		logIn("1", "13800000001", "小美");
		// Two small files go into the public Pictures directory before the selector opens; the
		// test then picks grid items 0 and 1.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		for (String name : new String[] { "a.png", "b.png" }) {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			out.write(name.getBytes());
			out.close();
		}
		openFeed();
		host.findViewById(R.id.tv_cmnupload).performClick();
		Intent pick = next(host, MultiImageSelectorActivity.class);
		// The selector is started with a limit of 9 pictures.
		assertEquals(9, pick.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
		MultiImageSelectorActivity selector = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick).setup().get();
		// In the selector's content root, child 1 is the picture grid and child 0 is the view
		// tapped to confirm the choice.
		ViewGroup root = (ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
		GridView grid = (GridView) root.getChildAt(1);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		root.getChildAt(0).performClick();
		// Hands the selector's result back to the host's activity result, which then starts
		// CmnUploadImgActivity with the chosen paths.
		shadowOf(host).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector).getResultIntent());

		Intent upload = next(host, CmnUploadImgActivity.class);
		assertEquals(2, upload.getStringArrayListExtra("imgsPath").size());
		CmnUploadImgActivity screen = Robolectric.buildActivity(CmnUploadImgActivity.class, upload).setup().get();
		((EditText) screen.findViewById(R.id.et_imgdescribe)).setText("新做的卷发");
		((XCFlowLayout) screen.findViewById(R.id.flowlayout)).getChildAt(0).performClick();
		// The button is disabled right after the tap and stays so while the request runs.
		screen.findViewById(R.id.bt_publicimg).performClick();
		assertFalse(screen.findViewById(R.id.bt_publicimg).isEnabled());
		waitFor(screen::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// Five seeded posts plus the new one.
		assertEquals(6, server.posts.size());
		JsonObject p = server.posts.get(server.posts.size() - 1);
		assertEquals("新做的卷发", p.get("in_title").getAsString());
		// Tag chip 0 adds its text with a trailing space.
		assertEquals("刘海 ", p.get("in_key").getAsString());
		assertEquals(2, p.getAsJsonArray("in_pic").size());
		// Publishing also changes the first user's u_surplus on the server.
		assertEquals("300", server.users.get(0).get("u_surplus").getAsString());

		settle();
		// A pull from the top reloads page 1, where the newest post, the one just published, is
		// item 0.
		pull(host.findViewById(R.id.li_community), true);
		waitFor(() -> items(feed) == 6);
		assertEquals("新做的卷发", text(row(feed, 0), R.id.tv_describe));
	}

	@Test
	public void j26_publishVideoAtPath() throws Exception {
		logIn("2", "13800000002", "阿杰");
		// An 8-byte temporary .mp4; the end of the test checks that the upload stored exactly
		// those 8 bytes.
		File video = File.createTempFile("clip", ".mp4");
		FileOutputStream out = new FileOutputStream(video);
		out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		out.close();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CmnUploadVideoActivity.class).putExtra("path", video.getPath());
		CmnUploadVideoActivity screen = Robolectric.buildActivity(CmnUploadVideoActivity.class, i).setup().get();
		// The screen plays the file given in the path extra.
		assertEquals(video.getPath(), shadowOf((VideoView) screen.findViewById(R.id.vv_videoplay)).getVideoPath());
		((EditText) screen.findViewById(R.id.et_videodescribe)).setText("烫发全过程");
		((XCFlowLayout) screen.findViewById(R.id.flowlayout2)).getChildAt(8).performClick();
		screen.findViewById(R.id.bt_publicvideo).performClick();
		waitFor(screen::isFinishing);
		JsonObject p = server.posts.get(server.posts.size() - 1);
		// Video posts are stored with in_type "2".
		assertEquals("2", p.get("in_type").getAsString());
		assertEquals("朋克 ", p.get("in_key").getAsString());
		String url = p.getAsJsonArray("in_pic").get(0).getAsString();
		// The upload is keyed by the file name at the end of the post's picture URL.
		assertEquals(8, server.uploads.get(url.substring(url.lastIndexOf('/') + 1)).length);
	}

	@Test
	public void j27_videoRowPlaysInVideoPlayActivity() throws Exception {
		openFeed();
		// Row 0 is video post 5; its thumbnail opens the player with the video URL.
		row(feed, 0).findViewById(R.id.img_showvideothubnail).performClick();
		Intent i = next(host, VideoPlayActivity.class);
		assertEquals(server.base() + "/img/video.mp4", i.getStringExtra("path"));
		VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, i).setup().get();
		assertEquals(i.getStringExtra("path"), shadowOf((VideoView) player.findViewById(R.id.buffer)).getVideoPath());
	}

	@Test
	public void j28_shareFromFeedArticleAndPersonalPage() throws Exception {
		logIn("1", "13800000001", "小美");
		openFeed();
		// ShareAction.lastText and lastTargetUrl hold the last share; the URL ends with the post's
		// in_id and the logged-in user's u_id.
		row(feed, 3).findViewById(R.id.ll_share).performClick();
		waitFor(() -> " 分享成功啦".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("第一次尝试朋克风", ShareAction.lastText);
		assertTrue(ShareAction.lastTargetUrl.endsWith("ShareConsultation.html?in_id=2&u_id=1"));

		click(feed, 2);
		ZiXunXiangQingActivity page = Robolectric.buildActivity(ZiXunXiangQingActivity.class,
				next(host, ZiXunXiangQingActivity.class)).setup().get();
		// An article shares its own page URL.
		page.findViewById(R.id.zixun_share).performClick();
		assertEquals(server.base() + "/article/3", ShareAction.lastTargetUrl);

		// The personal page's share URL carries the logged-in user as u_id and the page's bu_id as
		// in_user_or_admin.
		Intent me = new Intent().putExtra("bu_id", "2").putExtra("bu_name", "阿杰");
		PersonalPageActivity personal = Robolectric.buildActivity(PersonalPageActivity.class, me).setup().get();
		personal.findViewById(R.id.img_personalshare).performClick();
		assertEquals("阿杰分享了ta的作品集，快来点个赞吧", ShareAction.lastText);
		assertTrue(ShareAction.lastTargetUrl.endsWith("personal.html?u_id=1&in_user_or_admin=2"));
	}

	@Test
	public void loggedOutLikeOrPublishAsksLoginAndTheNewLoginLikes() throws Exception {
		// Logged out, the feed like, the publish button and the detail's like each start
		// DengLuActivity instead of acting.
		openFeed();
		View like = row(feed, 1).findViewById(R.id.ll_like);
		like.performClick();
		next(host, DengLuActivity.class);
		host.findViewById(R.id.tv_cmnupload).performClick();
		next(host, DengLuActivity.class);
		click(feed, 3);
		CommunityDetailActivity detail = Robolectric.buildActivity(CommunityDetailActivity.class,
				next(host, CommunityDetailActivity.class)).setup().get();
		detail.findViewById(R.id.ll_like).performClick();
		next(detail, DengLuActivity.class);
		// None of those taps reached the server, which still holds its 3 seeded likes.
		assertEquals(3, server.likes.size());

		// Logging in (the login screen writes first_pref) lets the same screens like as that user.
		logIn("2", "13800000002", "阿杰");
		// The same views read the stored user at tap time, so no screen has to be rebuilt after
		// logIn.
		like.performClick();
		waitFor(() -> likes("2", "4"));
		detail.findViewById(R.id.ll_share).performClick();
		assertTrue(ShareAction.lastTargetUrl.endsWith("in_id=2&u_id=2"));
		detail.findViewById(R.id.ll_like).performClick();
		waitFor(() -> likes("2", "2"));
	}

	@Test
	public void emptyPagesAndFailedPublishing() throws Exception {
		// An empty personal page shows the note instead of the list.
		Intent me = new Intent().putExtra("bu_id", "2").putExtra("bu_name", "阿杰");
		// Drops every post of user 2; the has check skips posts without a u_id.
		server.posts.removeIf(p -> "2".equals(p.has("u_id") ? p.get("u_id").getAsString() : null));
		PersonalPageActivity page = Robolectric.buildActivity(PersonalPageActivity.class, me).setup().get();
		waitFor(() -> page.findViewById(R.id.tv_lazynote).getVisibility() == View.VISIBLE);
		assertEquals("阿杰", text(page.getWindow().getDecorView(), R.id.tv_pnickname));

		// Pull-up reports the end only on the pull after an empty page came back.
		openFeed();
		// Posts 2 and 5 are gone, leaving posts 1, 3 and 4, all on the first page.
		assertEquals(3, items(feed));
		View ptr = host.findViewById(R.id.li_community);
		// The first pull from the bottom gets an empty page 2 and shows no toast yet.
		pull(ptr, false);
		settle();
		assertNull(ShadowToast.getTextOfLatestToast());
		pull(ptr, false);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

		// A post without pictures is refused: the button comes back, nothing is posted.
		logIn("1", "13800000001", "小美");
		// An empty picture list: the server refuses the post and the button text returns to 发布.
		Intent upload = new Intent().putStringArrayListExtra("imgsPath", new ArrayList<String>());
		CmnUploadImgActivity screen = Robolectric.buildActivity(CmnUploadImgActivity.class, upload).setup().get();
		screen.findViewById(R.id.bt_publicimg).performClick();
		TextView bt = screen.findViewById(R.id.bt_publicimg);
		waitFor(() -> "发布".equals(bt.getText().toString()));
		assertEquals(3, server.posts.size());

		// An empty feed says so.
		server.posts.clear();
		openFeed();
		waitFor(() -> "暂时没有数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void unreachableServerLeavesListsAndPublishingUsable() throws Exception {
		logIn("1", "13800000001", "小美");
		openFeed();
		Intent me = new Intent().putExtra("bu_id", "2").putExtra("bu_name", "阿杰");
		PersonalPageActivity page = Robolectric.buildActivity(PersonalPageActivity.class, me).setup().get();
		ListView list = (ListView) ((ViewGroup) page.findViewById(R.id.plistv_personal)).getChildAt(0);
		waitFor(() -> list.getAdapter() != null);
		// Both lists are loaded before the server stops, so the pulls below get no answer.
		server.stop();

		// A pull-down that gets no answer leaves lists that can be laid out.
		pull(host.findViewById(R.id.li_community), true);
		pull(page.findViewById(R.id.plistv_personal), true);
		for (ListView shown : new ListView[] { feed, list }) {
			// Laying out at a new height must not throw after the unanswered refresh.
			shown.layout(0, 0, 480, shown.getHeight() + 800);
		}

		Intent upload = new Intent().putStringArrayListExtra("imgsPath", new ArrayList<String>());
		CmnUploadImgActivity images = Robolectric.buildActivity(CmnUploadImgActivity.class, upload).setup().get();
		TextView bt = images.findViewById(R.id.bt_publicimg);
		bt.performClick();
		waitFor(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("发布", bt.getText().toString());
		assertTrue(bt.isEnabled());

		File video = File.createTempFile("clip", ".mp4");
		Intent i = new Intent().putExtra("path", video.getPath());
		CmnUploadVideoActivity videos = Robolectric.buildActivity(CmnUploadVideoActivity.class, i).setup().get();
		TextView vbt = videos.findViewById(R.id.bt_publicvideo);
		// Clears the image screen's 连接失败 toast, which would otherwise end the wait at once.
		ShadowToast.reset();
		vbt.performClick();
		waitFor(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("发布", vbt.getText().toString());
		assertTrue(vbt.isEnabled());
		// The latest dialog is no longer showing once the failure has been handled.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
