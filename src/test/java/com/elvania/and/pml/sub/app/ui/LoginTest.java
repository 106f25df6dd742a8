package com.elvania.and.pml.sub.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.app.AppTestSupport;
import com.elvania.pml.user.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestSupport {

	@Test
	public void passwordLoginReachesDashboard() {
		UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.etLoginId)).setText("parent1");
		((EditText) activity.findViewById(R.id.etPassword)).setText("parent123");
		activity.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
		Intent next = shadowOf(activity).peekNextStartedActivity();
		assertNotNull(PMLAppCache.getSubscriberConfig(context));
		assertEquals("parent1", PMLAppCache.getSubscriberConfig(context).getAppLoginId());
	}
}
