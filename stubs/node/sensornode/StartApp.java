/*
 * The start: runs the app in Robolectric, its host here, with sensor node stand-ins, prints the
 * texts the screen shows and writes a screenshot to target/start.png. Run it as the README says;
 * the test suite does not run it. Options (system properties): nodes (comma-separated names,
 * default "Sensor Node 1"), sample (an .ard file, default stubs/node/samples/default.ard).
 */
package sensornode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbevex.admirego.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Path sample = Paths.get(System.getProperty("sample", "stubs/node/samples/default.ard"));
        String[] names = System.getProperty("nodes", "Sensor Node 1").split(",");
        List<SensorNode> nodes = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            String address = String.format(Locale.US, "C0:FF:EE:00:00:%02X", i + 1);
            nodes.add(new SensorNode(names[i].trim(), address, -50 - 15 * i, sample));
        }
        MainActivity activity = AppHost.start(nodes.toArray(new SensorNode[0])).get();

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen texts:");
        printTexts(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
