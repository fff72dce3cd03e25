/*
 * Full-screen dialog that collects a phone number, an SMS code and, for registration, a password
 * entered twice, then calls the user API through MyVolley. A static mInstance keeps at most one
 * dialog open. show() dismisses the old one and sets tel and type before show() so that onCreate
 * can branch on type; onStop clears the instance again. The code button asks for an SMS code and
 * starts the Timer runnable, which counts down on the shared time field until it re-enables the
 * button. Submitting first checks the code with a GET verify request, and only then registers,
 * resets the password or hands off to DialogResetPass.
 */
package com.evnodor.kaikeba.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.CouresStudyActivity;
import com.evnodor.kaikeba.H5AgreementActivity;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.common.DialogUtils;
import com.evnodor.kaikeba.model.inmodel.RegistInModel;
import com.evnodor.kaikeba.model.inmodel.ResetPassInModel;
import com.evnodor.kaikeba.model.outmodel.LoginRegistOutModel;
import com.evnodor.kaikeba.model.outmodel.OutputBaseModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.RegularUtils;
import com.evnodor.kaikeba.utils.StringTools;
import com.evnodor.kaikeba.utils.Tools;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen dialog for registering or resetting the password via an SMS verification code.
 */
public class DialogFindPass extends Dialog implements View.OnClickListener {
	
	/**
	 * Most recent dialog opened through show(). show() replaces it, and it is set to null by
	 * onDestory() or when show() fails.
	 */
	public static DialogFindPass mInstance;
	
	Context context ; 

	private TextView tv_phone ;

	private TextView tv_update_pass;
	
	private EditText et_pass_one ;	
	private EditText et_pass_two;
	
	private EditText et_tel ;	
	private EditText et_ic ;	
	private TextView tv_ic ;
	private TextView tv_regist_title ;
	
	private MyVolley volley ;
	
	private DataManager dataManager;

	/**
	 * Number passed to show(). It is displayed in tv_phone and copied into et_tel by onResume().
	 */
	private String tel ;
	
	/**
	 * Mode flag: any value containing "regist" selects registration, and every other value selects
	 * password reset. It must be set before onCreate runs, because onCreate calls contains on it.
	 */
	private String type ;
	
	private long icTime ;
	private static final int RETRY_INTERVAL = 60; // seconds
	
	private TextView tv_agreement;

	   /**
	    * Shared by Timer and the send callbacks. Each callback resets it to RETRY_INTERVAL, so
	    * every new countdown starts from 60.
	    */
	   private int time = RETRY_INTERVAL; // seconds left before the code can be requested again
	   /**
	    * Posts the first Timer tick one second after a successful send. Timer itself reposts later
	    * ticks on tv_ic.
	    */
	   private Handler mHandler = new Handler();

	   // Counts down the resend button once per second
	   private final Runnable Timer = new Runnable() {
	     @Override
	     public void run() {
	    	
	    	 // Worked example: time starts at 60 and the first tick, one second later, shows 59.
	    	 // The sixtieth tick reaches 0, re-enables the button and resets time to 60 without
	    	 // reposting, so the countdown stops.
	    	 time--;
	    	 if (time == 0) {
	    		 tv_ic.setText(R.string.re_send); 
	    		 tv_ic.setEnabled(true);
	    		 tv_ic.setTextColor(context.getResources().getColor(R.color.one_level));
	    		 tv_ic.setBackgroundResource(R.drawable.btn_four_shape);
	    		 time = RETRY_INTERVAL ;
	    	} else{
	    		tv_ic.setText(StringTools.format(context, R.string.re_sending, time)); 
	    		tv_ic.setEnabled(false);
	    		// Reposts itself, so one tick runs per second until time reaches 0.
	    		tv_ic.postDelayed(Timer, 1000);
	    		tv_ic.setBackgroundResource(R.drawable.btn_four_shape_no);
	    	}
	   }
	 };
	 
	 private TextView title_name,title_add;
	    private ImageView title_back;

	/**
	 * Only stores the context; the views are bound in onCreate, which runs when show() is called.
	 * Use the static show() so that tel and type are set first.
	 */
	public DialogFindPass(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	/**
	 * Shows the dialog, replacing any instance already shown.
	 * @param context
	 * @param tel phone number to prefill
	 * @param type "regist" for registration, otherwise password reset
	 */
	public static DialogFindPass show(Context context, String tel,String type){
		// Any exception while building or showing the dialog clears mInstance and returns null, so
		// callers must handle a null result.
		try{
			Tools.dimissDialog(mInstance);
			mInstance = new DialogFindPass(context,R.style.FullScreenDialog);
			mInstance.tel = tel;
			mInstance.type = type;
			mInstance.context = context;
			mInstance.show();
			// Must come after show(), because the onCreate that show() triggers binds the et_tel
			// field that onResume writes to.
			mInstance.onResume();
			// dataManager is only read later, in the register callback, so assigning it after
			// show() is early enough.
			mInstance.dataManager = DataManager.getInstance(context);
			return mInstance;
		}catch(Exception e){
			mInstance = null;
			return null;
		}
	}

	@Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.dialog_find_pass);
         setCanceledOnTouchOutside(true);  
         
         getWindow().setWindowAnimations(R.style.RightToLeftAnim);
         
         tv_phone = (TextView)findViewById(R.id.tv_phone);
         tv_regist_title = (TextView)findViewById(R.id.tv_regist_title);
         tv_agreement= (TextView)findViewById(R.id.tv_agreement);
         title_name = (TextView) findViewById(R.id.title_content);
		 title_add = (TextView) findViewById(R.id.title_add);
		 title_back = (ImageView) findViewById(R.id.title_back);
		 tv_update_pass = (TextView) findViewById(R.id.tv_update_pass);
		 et_pass_one = (EditText) findViewById(R.id.et_pass_one);
		 et_pass_one.setHint(R.string.hint_input_password);
		 et_pass_two = (EditText) findViewById(R.id.et_pass_two);
		 
		 tv_update_pass.setOnClickListener(this);
		 title_back.setVisibility(View.VISIBLE);
		 title_back.setOnClickListener(this);
		 title_add.setVisibility(View.VISIBLE);
		 title_add.setOnClickListener(this);
		 findViewById(R.id.tv_agreement).setOnClickListener(this);
		 // Registration mode relabels the title and the submit button and shows the agreement
		 // link. Reset mode only changes the title.
		 if(type.contains("regist")){
			 title_name.setText(R.string.regist_title);
			 tv_update_pass.setText(R.string.Regist);
			  tv_regist_title.setText("验证您的手机号并注册");
			  tv_agreement.setVisibility(View.VISIBLE);
		 }else{
			 title_name.setText(R.string.findpass);
		 }
		 title_name.setTextColor(context.getResources().getColor(R.color.login_title_bg));
		 // title_add stays clickable with empty text. Its click runs the
		 // verify-then-DialogResetPass path.
		 title_add.setText("");
		 title_add.setTextColor(context.getResources().getColor(R.color.app_color));
		 
		 et_tel = (EditText) findViewById(R.id.et_tel);
		 et_ic = (EditText) findViewById(R.id.et_ic);
		 tv_ic = (TextView) findViewById(R.id.tv_ic);
		 findViewById(R.id.tv_ic).setOnClickListener(this);
		 
		 tv_phone.setText(tel);
		 
		 volley = MyVolley.getInstance(context);
		 
		 
		 DialogUtils.setDialogStatuBars(this);
         
     }

	 @Override
     public void onWindowFocusChanged(boolean hasFocus) {
         super.onWindowFocusChanged(hasFocus);
         
     }

	/**
	 * Not a Dialog lifecycle callback. It is only called from show(), after the views exist, to
	 * prefill the number field.
	 */
	protected void onResume() {
		 et_tel.setText(tel);
     }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			dismiss();
			break;
		case R.id.title_add:
			
			// Requires a valid phone number and a code of at least 4 characters after trimming.
			// Otherwise a tip is shown and no request is sent.
			if(!RegularUtils.isPhoneNumber(et_tel.getText().toString().trim())){
				TipsToast.showTips(context, 0, R.string.write_right_mobile_phone);
			}else{
				if(et_ic.getText().toString().trim().length()<4){
					TipsToast.showTips(context, 0, R.string.write_right_ic);
				}else{
					DialogProgress progress = DialogProgress.show(context);
					if(progress!=null)
					progress.setText(R.string.submiting);
					// The GET verify request puts the trimmed number in the path and the code in a
					// query parameter. Only an OK result opens DialogResetPass with both values.
					volley.quest(MyVolley.GET, String.format("/v2/users/%s/verifycode", et_tel.getText().toString().trim())+"?code="+et_ic.getText().toString().trim(), null, null, false, context,new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							OutputBaseModel output = MapperUtil.JsonToT(context, response.toString(), OutputBaseModel.class);
							// Dismisses the progress dialog through its static instance before the
							// result is checked, so it closes whether or not the result is OK.
							Tools.dimissDialog(DialogProgress.mInstance);
							if(Tools.isOK(context, output, true)){
								// code verified, continue with the password reset dialog
								DialogResetPass.show(context, et_tel.getText().toString().trim(), et_ic.getText().toString().trim());
							}	
						
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Tools.dimissDialog(DialogProgress.mInstance);
						}
					});
				}
			}
			
			break;
        case R.id.tv_agreement:
            Intent intent = new Intent(getContext(),H5AgreementActivity.class);
            getContext().startActivity(intent);
            break;
		case R.id.tv_ic:
			if(!RegularUtils.isPhoneNumber(et_tel.getText().toString().trim())){
				TipsToast.showTips(context, 0, R.string.write_right_mobile_phone);
			}else{
				// The button is disabled before the request so repeated taps cannot request
				// several codes. Every failure path below re-enables it.
				tv_ic.setEnabled(false);
				
				// Both branches post the same request. Only the reset branch records icTime when
				// the send succeeds.
				if(type.contains("regist")){
					tv_ic.setEnabled(false);
					tv_ic.setText(R.string.sending);
					tv_ic.setTextColor(context.getResources().getColor(R.color.three_level));
					volley.quest(MyVolley.POST, String.format("/v2/users/%s/verifycode", et_tel.getText().toString().trim()),"", null,  false, context,new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							OutputBaseModel output = MapperUtil.JsonToT(context, response.toString(), OutputBaseModel.class);
							// On OK the countdown starts one second later. On a failed result or a
							// network error, the button returns to the resend label and stays
							// enabled.
							if(Tools.isOK(context, output, true)){
								TipsToast.showTips(context, 0, R.string.send_success);
								time = RETRY_INTERVAL ;
								mHandler.postDelayed(Timer, 1000);
							}else{
								 tv_ic.setText(R.string.re_send); 
					    		 tv_ic.setEnabled(true);
					    		 tv_ic.setTextColor(context.getResources().getColor(R.color.one_level));
								time = RETRY_INTERVAL ;
							}	
						
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							tv_ic.setText(R.string.re_send); 
				    		 tv_ic.setEnabled(true);
				    		 tv_ic.setTextColor(context.getResources().getColor(R.color.one_level));
							time = RETRY_INTERVAL ;
						}
					});
				}else{
					tv_ic.setText(R.string.sending);
					tv_ic.setTextColor(context.getResources().getColor(R.color.three_level));
					volley.quest(MyVolley.POST, String.format("/v2/users/%s/verifycode", et_tel.getText().toString().trim()), "",null, false, context,new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							OutputBaseModel output = MapperUtil.JsonToT(context, response.toString(), OutputBaseModel.class);
							if(Tools.isOK(context, output, true)){
								icTime = System.currentTimeMillis();
								TipsToast.showTips(context, 0, R.string.send_success);
								time = RETRY_INTERVAL ;
								mHandler.postDelayed(Timer, 1000);
							}else{
								 tv_ic.setText(R.string.re_send); 
					    		 tv_ic.setEnabled(true);
					    		 tv_ic.setTextColor(context.getResources().getColor(R.color.one_level));
								time = RETRY_INTERVAL ;
							}	
						
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							tv_ic.setText(R.string.re_send); 
				    		 tv_ic.setEnabled(true);
				    		 tv_ic.setTextColor(context.getResources().getColor(R.color.one_level));
							time = RETRY_INTERVAL ;
						}
					});
				}
				
				
			}
			break;
		// Both modes first check the code with the GET verify request (registration checks both
		// password entries before it). Only an OK result leads to the register POST or the password
		// PUT, both for the number in the field.
		case R.id.tv_update_pass:
			
			if(!RegularUtils.isPhoneNumber(et_tel.getText().toString().trim())){
				TipsToast.showTips(context, 0, R.string.write_right_mobile_phone);
			
			}else{
				
				// Registration enforces a password of at least 6 characters and matching entries
				// here, before any request. Reset mode runs the same checks only after the code is
				// verified.
				if(et_ic.getText().toString().trim().length()<4){
					TipsToast.showTips(context, 0, R.string.write_right_ic);
				}else if(type.contains("regist")&&et_pass_one.getText().toString().trim().length()<6){
					TipsToast.showTips(context, 0, R.string.hint_input_pass);
				}else if(type.contains("regist")&&!et_pass_one.getText().toString().trim().equals(et_pass_two.getText().toString().trim())){
					TipsToast.showTips(context, 0, R.string.write_right_pass);
				}else{
					if(type.contains("regist")){
						DialogProgress progress = DialogProgress.show(context);
						if(progress!=null)
						progress.setText(R.string.submiting);
						volley.quest(MyVolley.GET, String.format("/v2/users/%s/verifycode", et_tel.getText().toString().trim())+"?code="+et_ic.getText().toString().trim(), null, null, false, context,new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								OutputBaseModel output = MapperUtil.JsonToT(context, response.toString(), OutputBaseModel.class);
								Tools.dimissDialog(DialogProgress.mInstance);
								if(Tools.isOK(context, output, true)){
									// code verified, now register the account
							        DialogProgress dialog = DialogProgress.show(getContext());
							        if(dialog!=null)
							        dialog.setText(R.string.registing);
							        // Built from the trimmed fields, plus the location and token
							        // from dataManager and a null last argument. Its username
							        // field is saved with the user info below.
							        final RegistInModel model = new RegistInModel(et_tel.getText().toString().trim(), et_pass_one.getText().toString().trim(), et_ic.getText().toString().trim(), dataManager.getLocation(), dataManager.getToken(),null);
							        volley.quest(MyVolley.POST, "/v2/users/register", model.toString(), null, false, getContext(),new Response.Listener<JSONObject>() {

							            @Override
							            public void onResponse(JSONObject response) {
							            	LoginRegistOutModel outModel = MapperUtil.JsonToT(getContext(), response.toString(), LoginRegistOutModel.class);
							            	Tools.dimissDialog(DialogProgress.mInstance);
							                if(Tools.isOK(getContext(), outModel, true)){
							                	// Only a non-null data block saves the login and
							                	// stops the countdown. It then logs an analytics
							                	// event carrying the time in seconds and finishes
							                	// the host screen.
							                	if(outModel.data!=null){
							                		dataManager.saveUserInfo(model.username, outModel.data.name, outModel.data.id, outModel.data.token, outModel.data.avatar);
							                		mHandler.removeCallbacks(Timer);
                                                    try{
                                                        JSONObject jsonObject = new JSONObject();
                                                        jsonObject.put("时间",System.currentTimeMillis()/1000);
                                                        ZhugeSDK.getInstance().onEvent(getContext().getApplicationContext(),"注册成功",jsonObject);
                                                    }catch (JSONException e){
                                                        e.printStackTrace();
                                                    }
                                                    // Sets a static flag on CouresStudyActivity before
                                                    // closing the host. The context must be an Activity
                                                    // for the cast below.
                                                    CouresStudyActivity.isRefresh = true;
								                    ((Activity) context).finish();
							                	}
							                }
							            }
							        }, new Response.ErrorListener() {

							            @Override
							            public void onErrorResponse(VolleyError error) {
							            	Tools.dimissDialog(DialogProgress.mInstance);
							            }
							        });
								}	
							
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								Tools.dimissDialog(DialogProgress.mInstance);
							}
						});
						
					}else{
						DialogProgress progress = DialogProgress.show(context);
						if(progress!=null)
						progress.setText(R.string.submiting);
						volley.quest(MyVolley.GET, String.format("/v2/users/%s/verifycode", et_tel.getText().toString().trim())+"?code="+et_ic.getText().toString().trim(), null, null, false, context,new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								OutputBaseModel output = MapperUtil.JsonToT(context, response.toString(), OutputBaseModel.class);
								Tools.dimissDialog(DialogProgress.mInstance);
								if(Tools.isOK(context, output, true)){
									// code verified, validate the new password and submit it
									if(et_pass_one.getText().toString().trim().length()<6){
										TipsToast.showTips(context, 0, R.string.hint_input_pass);
										}else if(!et_pass_one.getText().toString().trim().equals(et_pass_two.getText().toString().trim())){
											TipsToast.showTips(context, 0, R.string.write_right_pass);
										}else{
											// A new progress dialog is needed here because the one
											// shown for the verify request was dismissed above.
											DialogProgress progress = DialogProgress.show(context);
											if(progress!=null)progress.setText(R.string.submiting);
											// The new password is sent as a PUT with a
											// ResetPassInModel body holding the code and the
											// password. It goes to the number in the field, not to
											// tel.
											volley.quest(MyVolley.PUT, String.format("/v2/users/%s/pwdbycode", et_tel.getText().toString().trim()), new ResetPassInModel(et_ic.getText().toString().trim(), et_pass_one.getText().toString().trim()).toString(), null, false, context,new Response.Listener<JSONObject>() {

												@Override
												public void onResponse(JSONObject response) {
													OutputBaseModel output = MapperUtil.JsonToT(context, response.toString(), OutputBaseModel.class);
													Tools.dimissDialog(DialogProgress.mInstance);
													// After a successful reset, the tip is shown and
													// both the static instance and this dialog are
													// dismissed.
													if(Tools.isOK(context, output, true)){
														TipsToast.showTips(context, 0, R.string.reset_success);
														Tools.dimissDialog(mInstance);
														dismiss();
													}	
												
												}
											}, new Response.ErrorListener() {

												@Override
												public void onErrorResponse(VolleyError error) {
													Tools.dimissDialog(DialogProgress.mInstance);
												}
											});
										}
								}	
							
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								Tools.dimissDialog(DialogProgress.mInstance);
							}
						});
					}
					
				}
						
			}

			break;

		default:
			break;
		}
	}
	
	  @Override
	     protected void onStop() {
	         super.onStop();
	         // Stopping the dialog also clears the static instance through onDestory().
	         onDestory();
	     }
	  /**
	   * Static, so other code can close whichever dialog show() last opened. It does nothing when
	   * none is open.
	   */
	  public static void onDestory(){
			if(mInstance!=null){
				Tools.dimissDialog(mInstance);
				mInstance = null;
			}
		}
	
}
