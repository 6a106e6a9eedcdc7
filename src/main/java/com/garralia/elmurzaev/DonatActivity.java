/*
 * Shows the donation screen; on creation it inflates a fixed layout and does nothing else.
 */
package com.garralia.elmurzaev;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class DonatActivity extends AppCompatActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_donat);
	}
}
