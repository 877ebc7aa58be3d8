/*
 * Shows a network-failure screen whose single button opens the device's system Settings, so the
 * user can turn on a connection.
 */
package com.app.nic22.banglarbhumi;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class NetworkFailure extends AppCompatActivity {
    Button settingsButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_failure);
        settingsButton = findViewById(R.id.internet_setting);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SETTINGS opens the top-level settings screen rather than a particular
                // network page.
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
    }
}
