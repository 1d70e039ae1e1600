package com.sybeza.mobileappshell.model;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.Serializable;

/**
 * Plain holder for the header container and its three title views; callers fill the fields.
 */
public class TitleBar implements Serializable{
	//header
	public ViewGroup head;
	//header mid
	public TextView mid;
	//header left
	public Button left;
	//header right
	public Button right;
}
