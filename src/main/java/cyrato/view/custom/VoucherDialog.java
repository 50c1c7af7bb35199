/*
 * Shows a dialog where a voucher code for a package is entered, checked through the activity's
 * oracle, and, once accepted, offered for purchase through the activity's SubscriptionDrag. The
 * views are built once in the constructor, and then a three-value State sets the apply button's
 * colour and label, the message styling and whether the input can be edited. The apply button
 * calls validate only from EMPTY. The server result moves the dialog to SUCCESS or WRONG, and
 * editing the text while WRONG returns it to EMPTY. The payment strip stays invisible and ignores
 * taps until SUCCESS fades it in.
 */
package cyrato.view.custom;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cyrato.Application;
import cyrato.R;
import cyrato.lib.BaseActivity;
import cyrato.lib.activity.AlertPromptManager;
import cyrato.lib.oracle.interfaces.ResultInterface;
import cyrato.lib.ui.button.AppButton;
import cyrato.lib.ui.dialog.AppAlertDialog;
import cyrato.lib.ui.params.FrameParams;
import cyrato.lib.ui.params.LinearParams;
import cyrato.lib.ui.text.AppEditText;
import cyrato.lib.ui.text.AppText;
import cyrato.model.Voucher;
import cyrato.view.drag.SubscriptionDrag;

public class VoucherDialog extends AppAlertDialog
{

	/*SYSTEM*/
	private BaseActivity context;


	/*DATA*/
	private cyrato.model.Package subPackage;
	/**
	 * Null until a validation succeeds; it then holds the parsed server reply with the entered
	 * code copied in, and is what the payment strip purchases.
	 */
	private Voucher voucher;


	/*VIEW*/
	private Button button;
	private AppEditText text;
	private AppText error;
	/**
	 * Payment strip; its alpha also serves as the flag that payment is allowed, as the click check
	 * in function() shows.
	 */
	private FrameLayout function;
	private AppText functionText;


	/*STATE*/
	private State current;


	public VoucherDialog(final AlertPromptManager container, final cyrato.model.Package subscription)
	{
		super(container);

		// The container must also be a BaseActivity; any other type fails this cast.
		context = (BaseActivity) container;
		subPackage = subscription;
		// createView must run before setState, because setState writes to button, error, text and
		// function, which exist only after the views are built.
		setView(createView());

		setState(State.EMPTY);
	}


	private View createView()
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(header());
		layout.addView(hint());
		layout.addView(inputBox());
		layout.addView(error());
		layout.addView(function());
		return layout;
	}


	private View function()
	{
		function = new FrameLayout(context);
		function.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, context.toPx(50),
												  new int[]{0, 0, 0, 0}));
		function.setBackgroundResource(R.color.secondary_green);

		functionText = new AppText(context);
		functionText.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT,
													 ViewGroup.LayoutParams.MATCH_PARENT));
		functionText.setTextColor(Color.WHITE);
		functionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		functionText.bold();
		functionText.setGravity(Gravity.CENTER);
		functionText.setMaxLines(1);
		functionText.setBackgroundResource(context.selectableBackground());
		functionText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// Alpha is exactly 1 only once the SUCCESS fade has finished, and validate
					// resets it to 0, so a tap during the fade or while a request is pending does
					// nothing.
					if (function.getAlpha() == 1 && voucher != null)
					{
						((SubscriptionDrag) context.dragChild).purchase(voucher);
						dismiss();
					}
				}
				catch (Throwable thx)
				{
					// Any failure, such as dragChild not being a SubscriptionDrag or purchase
					// throwing, is swallowed, and the dialog stays open because dismiss is
					// skipped.
					return;
				}
			}
		});

		function.addView(functionText);

		// Hidden at start; setState(SUCCESS) animates it in.
		function.setAlpha(0);

		return function;
	}


	private View inputBox()
	{
		FrameLayout layout = new FrameLayout(context);
		layout.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT,
												context.toolbar_size - context.margin,
												new int[]{context.margin, context.margin, context.margin, context.margin}));

		if (context.isMaterial) layout.setElevation(context.small);

		GradientDrawable pd = new GradientDrawable();
		pd.setColor(Color.WHITE);
		pd.setCornerRadius(context.big);
		layout.setBackgroundDrawable(pd);

		text = new AppEditText(context);
		text.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT,
											 ViewGroup.LayoutParams.MATCH_PARENT));
		text.setTextColor(context.parseColor(R.color.colorPrimary));
		text.setHintTextColor(Color.GRAY);
		text.setBackgroundColor(Color.TRANSPARENT);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		text.setMaxLines(1);
		text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		text.setHint("کد تخفیف؟");
		// The left padding equals the width of the apply button laid over the left edge, so typed
		// text never runs under it.
		text.setPadding((int) (context.toolbar_size * 2), 0, context.margin, 0);
		text.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}


			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}


			@Override
			public void afterTextChanged(Editable s)
			{
				// Typed input is shown larger and bold, while the empty hint stays small and
				// regular.
				if (s.length() > 0)
				{
					text.bold();
					text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				}
				else
				{
					text.regular();
					text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				}

				/**
				 * please note that we first change font,
				 * then change the state
				 */
				if (current == State.WRONG)
					setState(State.EMPTY);
			}
		});

		button = new Button(context);
		button.setLayoutParams(FrameParams.get((int) (context.toolbar_size * 2),
											   context.toolbar_size, new int[]{0, 0, 0, 0}, Gravity.CENTER | Gravity.LEFT));
		button.setTypeface(context.getTypeface(), Typeface.BOLD);
		button.setMaxLines(1);
		button.setTextColor(Color.WHITE);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (current)
				{

					case EMPTY:
						// The length check catches an empty field and the trim check catches
						// whitespace-only input; either one shows a field error and sends nothing.
						if (text.length() == 0 || text.getText().toString().trim().length() == 0)
						{
							text.setError("کد تخفیف وارد نشده است");
							return;
						}
						validate();
						break;

					// WRONG is left only by editing the text, which afterTextChanged turns back
					// into EMPTY; SUCCESS has no way out here.
					case WRONG:
						// do nothing
						break;

					case SUCCESS:
						// do nothing
						break;

				}
			}
		});

		layout.addView(text);
		layout.addView(button);
		return layout;
	}


	private View error()
	{
		error = new AppText(context);
		error.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, context.toolbar_size, new int[]{context.margin, 0, context.margin, 0}));
		error.setMaxHeight(50);
		error.setGravity(Gravity.TOP | Gravity.RIGHT);
		return error;
	}


	private View hint()
	{
		AppText text = new AppText(context);
		text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{context.margin, context.margin, context.margin, 0}));
		text.setTextColor(Color.DKGRAY);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		text.setGravity(Gravity.RIGHT);
		text.setMaxLines(50);
		text.setText("پس از وارد نمودن و اعمال کد تخفیف، در صورت صحیح بودن کد با لمس دکمه 'پرداخت آنلاین' وارد درگاه پرداخت شوید.");
		return text;
	}


	private View header()
	{
		int h = context.toPx(40f);

		FrameLayout layout = new FrameLayout(context);
		layout.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, h));
		layout.setBackgroundResource(R.color.colorPrimary);

		if (context.isMaterial) layout.setElevation(context.tiny);

		AppText text = new AppText(context);
		text.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT,
											 ViewGroup.LayoutParams.WRAP_CONTENT,
											 new int[]{0, 0, context.margin, 0},
											 Gravity.CENTER_VERTICAL));
		text.setTextColor(Color.WHITE);
		text.bold();
		text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		text.setText("اعمال کد تخفیف");

		AppButton button = new AppButton(context);
		button.setLayoutParams(FrameParams.get(h, h, Gravity.LEFT));
		button.setImageResource(R.drawable.ic_close);
		button.setScale(0.6f);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		layout.addView(text);
		layout.addView(button);

		return layout;
	}


	private void setState(final State state)
	{
		// The state is recorded first, so the text watcher and the apply button read the new
		// value.
		current = state;

		GradientDrawable d = new GradientDrawable();
		d.setCornerRadius(context.big);

		switch (state)
		{

			case EMPTY:
				d.setColor(context.parseColor(R.color.colorPrimaryPressed));
				button.setText("اعمال کد");
				error.setTextColor(Color.RED);
				error.regular();
				error.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				// Clears any earlier server message.
				error.setText(" ");
				text.enable();
				break;

			// The message text is not touched here, because onError writes the server text before
			// switching state.
			case WRONG:
				d.setColor(context.parseColor(R.color.secondary_red));
				button.setText("کد اشتباه");
				error.setTextColor(Color.RED);
				error.regular();
				error.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				text.enable();
				break;

			case SUCCESS:
				d.setColor(context.parseColor(R.color.secondary_green));
				button.setText("کد صحیح");
				error.setTextColor(Color.BLACK);
				error.bold();
				error.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				// Locks the code once it is accepted, so the input matches the voucher being paid
				// for.
				text.disable();
				// Fades the payment strip to alpha 1 over 500 ms, which unlocks its click.
				function.animate().setDuration(500).alpha(1);
				break;

		}

		button.setBackgroundDrawable(d);
		button.setPadding(0, 0, 0, 0);
	}


	private void validate()
	{
		// Builds the request from the current input and this dialog's package; onRetry calls
		// validate again, so a retry rereads the input.
		final Voucher request = new Voucher();
		request.setVoucher_code(text.getText().toString());
		request.setPackage_id(subPackage.getPackage_id());
		context.oracle().validateVoucher(new ResultInterface()
		{
			@Override
			public void onBefore()
			{
				showRefreshing(true);
			}


			@Override
			public void onResult(String result)
			{
				// Re-enables input before setState(SUCCESS) disables it again; swapping the two
				// would leave the accepted code editable.
				showRefreshing(false);
				voucher = Application.GSON.fromJson(result, Voucher.class);
				// Copies the entered code onto the parsed reply so that purchase receives it.
				voucher.setVoucher_code(request.getVoucher_code());
				// The discount shown is the package's discounted price minus the voucher's data
				// amount, while the strip shows the data amount as the price to pay; for 100000
				// and 80000 the message says 20000 and the strip says 80000.
				error.setText("مبلغ " + context.formatPrice(subPackage.getPrice_after_discount() - voucher.getData().doubleValue()) + " تومان پس از اعمال کد تخفیف از هزینه این بسته کسر شد.");
				functionText.setText("پرداخت آنلاین ( " + context.formatPrice(voucher.getData().doubleValue()) + " تومان )");
				setState(State.SUCCESS);
			}


			@Override
			public void onError(String error)
			{
				showRefreshing(false);
				// Qualified to reach the field, because the parameter named error shadows it.
				VoucherDialog.this.error.setText(error);
				setState(State.WRONG);
			}


			@Override
			public void onConnection()
			{
				showRefreshing(false);
				// Passes this callback to the activity's connection handler.
				context.showConnection(this);
			}


			@Override
			public void onRetry()
			{
				validate();
			}
		}, request);
	}


	private void showRefreshing(boolean show)
	{
		if (show)
		{
			// Hides the payment strip so it cannot be tapped while a request is pending;
			// showRefreshing(false) does not restore it, and only SUCCESS does.
			function.setAlpha(0);
			button.setAlpha(.5f);
			text.disable();
		}
		else
		{
			button.setAlpha(1f);
			text.enable();
		}
	}


	/**
	 * EMPTY accepts a new code, WRONG shows the server error until the text changes, and SUCCESS
	 * locks the input and enables payment.
	 */
	public enum State
	{
		EMPTY, WRONG, SUCCESS
	}

}
