package fake.call.sms.fakecallandsmspro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Start screen. The caller typed here is kept in static fields that the call screens read, and
 * Call hands over to MyReceiver, which rings.
 */
public class MainActivity extends Activity {
	/**
	 * Static so the call screens can read them; each tap on Call overwrites all three. fname holds
	 * a file name inside Fake_photos.
	 */
	static String name;
	static String fname;
	static String number;
	EditText nameField, numberField, photoField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		nameField = findViewById(R.id.name);
		numberField = findViewById(R.id.number);
		photoField = findViewById(R.id.photo);
		Button call = findViewById(R.id.call);

		call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				name = nameField.getText().toString();
				number = numberField.getText().toString();
				fname = photoField.getText().toString();
				// This broadcast goes straight to MyReceiver. The fields are set before it because
				// the ring reads them.
				sendBroadcast(new Intent(MainActivity.this, MyReceiver.class));
			}
		});
	}
}
