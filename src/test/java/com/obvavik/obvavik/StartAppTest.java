package com.obvavik.obvavik;

import static org.junit.Assert.*;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Before
    public void freshApp() throws Exception {
        AppTestSupport.resetAppState();
    }

    @Test
    public void launcherOpensMainActivity() throws Exception {
        MainActivity main = AppTestSupport.launch();
        TextView title = (TextView) main.getActionBar().getCustomView().findViewById(R.id.tvAantalItems);
        assertTrue(title.getText().toString(), title.getText().toString().contains("All"));
        AppTestSupport.screenshot(main, "start-screen");
    }
}
