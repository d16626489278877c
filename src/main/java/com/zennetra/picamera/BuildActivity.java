/*
 * Shows every public field of the package's BuildConfig class, one "name:value" per line, in a
 * full-screen white TextView. launch opens it directly, and TapCounter opens it after a rapid run
 * of taps.
 */
package com.zennetra.picamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

public class BuildActivity	extends Activity {
	private TextView infoView = null;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		infoView = new TextView(this);
		infoView.setBackgroundColor(0xffffffff);
		setContentView(infoView);
		// The layout params exist only after setContentView attaches the view, so they are read
		// and widened to match the parent here.
		ViewGroup.LayoutParams params = infoView.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		infoView.setLayoutParams(params);
		int padding = getResources().getDimensionPixelSize(R.dimen.lazydimen_120);
		
		// The top padding comes from a dimension resource; the other sides are 20 raw pixels.
		infoView.setPadding(20, padding, 20, 20);
		showBuildInfo();
	}
	
	public static void launch(Context context){
		context.startActivity(new Intent(context, BuildActivity.class));
	}
	
	
	
	private void showBuildInfo(){
		Class<?> buildClass = null;
		try{
			// The class is looked up in this activity's own Java package. If it is not found, the stack
			// trace is printed and the text stays empty.
			buildClass = Class.forName(BuildActivity.class.getPackage().getName()+".BuildConfig");
			StringBuilder builder = new StringBuilder();
			// Only public fields are listed, in the order reflection returns them.
			Field[] fields = buildClass.getFields();
			for(int i=0;i<fields.length;i++){
				Field field = fields[i];
				field.setAccessible(true);
				// A newline is placed before every entry but the first, so the text has no
				// trailing newline.
				if(i > 0){
					builder.append("\n");
				}
				builder.append(field.getName());
				builder.append(":");
				builder.append(field.get(null));
			}
			infoView.setText(builder.toString());
		}catch(ClassNotFoundException e){
			e.printStackTrace();
		}catch(IllegalAccessException e){
			e.printStackTrace();
		}
		
	}
	
	public static class  TapCounter { 
		private final int maxTaps = 6;
		private int tapCount = 0;  
		private long lastTapTime = 0;  
		private Context context = null;
		public TapCounter(Context context){
			this.context = context;
		}
		
		/**
		 * Taps count only while each comes within 1000 ms of the previous one: the first tap sets
		 * the count to 0 and each quick tap adds one, so the seventh quick tap makes it 6, passes
		 * the check, resets the count and opens BuildActivity.
		 */
		public void recordTap(){
			// 与上一次点击间隔小于1秒时累计点击次数，否则重新计数
			if (System.currentTimeMillis() - lastTapTime < 1000) {  
				   tapCount++;  
			 } else {  
				   tapCount = 0;  
			 }  
			lastTapTime = System.currentTimeMillis();
			if( tapCount > maxTaps - 1){
				tapCount = 0;
				Intent intent = new Intent(context, BuildActivity.class);  
	            context.startActivity(intent);
			}
		}
		
	};

}
