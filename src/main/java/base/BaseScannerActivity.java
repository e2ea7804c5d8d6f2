package base;

/**
 * Base of the scanner result screens (threats, permissions).
 */
public class BaseScannerActivity extends BaseActivity {
}
