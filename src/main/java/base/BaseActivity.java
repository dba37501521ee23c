package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's and the SDK's activities: an AppCompatActivity, so that lifecycleScope,
 * edge-to-edge, activity results and the support fragment manager are there for all of them.
 */
public class BaseActivity extends AppCompatActivity {
}
