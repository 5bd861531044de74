/*
 * Resolves the package's launch intent, asserts it targets LoginActivity, opens that activity
 * through the inherited open helper and prints its window as an indented text tree, which the last
 * assertion searches.
 */
package com.drarovan.xiakeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * 启动：后台替身起来后，按清单里的启动项打开启动页，打印屏幕上的内容
 */
public class StartTest extends AppTest {

	@Test
	public void launcherScreenShowsTheLoginForm() throws Exception {
		// getLaunchIntentForPackage follows the manifest's launcher entry, so this test fails if
		// another activity becomes the launcher.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.drarovan.xiakeschool");
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		Activity login = open(LoginActivity.class, intent);
		StringBuilder screen = new StringBuilder();
		print(login.getWindow().getDecorView(), "", screen);
		System.out.println("后台替身: " + backend.port() + "\n" + login.getClass().getSimpleName() + "\n" + screen);
		// The expected line follows print's format: simple class name, the id's resource entry
		// name, then the text.
		assertTrue(screen.toString().contains("Button loginbtn: 登录"));
	}

	/**
	 * Walks depth-first, writing one line per visible TextView (Button is a subclass) and adding
	 * two spaces of indent per level. An invisible or gone view hides its whole subtree.
	 */
	private static void print(View view, String indent, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
			// Only when the text is empty, the hint is added in full-width parentheses, so an
			// empty input field still shows what it asks for.
			out.append(indent).append(view.getClass().getSimpleName()).append(id).append(": ").append(text.getText())
					.append(text.getText().length() == 0 && text.getHint() != null ? "（" + text.getHint() + "）" : "")
					.append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ", out);
			}
		}
	}
}
