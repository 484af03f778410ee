/*
 * Builds one square tile that shows a document's name and icon and a call to action, and lets the
 * user open that document. The constructor stores its arguments and then calls init and fill in
 * that order. init inflates the layout and finds the child views, and fill then sizes and styles
 * the tile from the document's survey and signed flags. The four clickable children all report
 * clicks back to this view, which passes the document to the DocumentListener it was given.
 */
package hu.torlarix.register.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hu.torlarix.register.R;
import hu.torlarix.register.model.Document;
import hu.torlarix.register.view.screen.etc.ActivityBase;

public class DocumentView extends LinearLayout implements View.OnClickListener
{
	Document document;
	boolean isLandscape;
	int screenWidth;

	TextView nameTv;
	Button startBtn;
	ImageView documentIv;
	TextView signLabelTv;
	View background;
	View documentWideClicker;

	DocumentListener listener;

	public DocumentView(Context context, DocumentListener listener, Document document, boolean isLandscape, int screenWidth)
	{
		super(context);

		this.document = document;
		this.isLandscape = isLandscape;
		this.screenWidth = screenWidth;
		this.listener = listener;

		// init must run before fill, because fill uses the child views that init finds.
		init();
		fill();
	}


	private void init()
	{
		inflate(getContext(), R.layout.view_document, this);

		nameTv = findViewById(R.id.document_name_tv);
		startBtn = findViewById(R.id.document_start_procedure_btn);
		// This first label is replaced in fill, which sets the button text in both of its
		// branches.
		startBtn.setText(ActivityBase.getLocalizedString(R.string.fill));

		background = findViewById(R.id.document_bg);
		documentIv = findViewById(R.id.document_iv);
		signLabelTv = findViewById(R.id.document_sign_label_tv);
		documentWideClicker = findViewById(R.id.document_wide_clicker);
	}


	private void fill()
	{
		startBtn.setOnClickListener(this);
		documentWideClicker.setOnClickListener(this);
		nameTv.setOnClickListener(this);
		documentIv.setOnClickListener(this);

		nameTv.setText(document.getName());

		int columns = 2;
		if (isLandscape) columns = 4;
		// Integer division splits the screen into equal squares, so a width of 1080 gives 540 in
		// portrait and 270 in landscape, and any remainder is dropped.
		int size = screenWidth / columns;
		LayoutParams lp = new LayoutParams(size, size);
		setLayoutParams(lp);

		if (document.isSurvey())
		{
			startBtn.setText(ActivityBase.getLocalizedString(R.string.fill));
			signLabelTv.setText(ActivityBase.getLocalizedString(R.string.please_fill));
		}
		else
		{
			startBtn.setText(ActivityBase.getLocalizedString(R.string.read_and_sign));
			signLabelTv.setText(ActivityBase.getLocalizedString(R.string.please_sign));
		}

		// This block comes after the survey texts, so a signed document shows the signed label on
		// the button whatever its type.
		if (document.isSignedForGUI())
		{
			nameTv.setTextColor(ContextCompat.getColor(getContext(), R.color.green_for_document_done_text));
			background.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.green_for_document_done_bg));
			documentIv.setImageResource(R.drawable.ic_cloud_complete);
			signLabelTv.setVisibility(INVISIBLE);
			startBtn.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.signing_button_signed_state));
			startBtn.setText(ActivityBase.getLocalizedString(R.string.signed));
		}
		else
		{
			// The unsigned branch sets every property that the signed branch changes, so the
			// tile's look never depends on the layout defaults.
			nameTv.setTextColor(Color.BLACK);
			background.setBackgroundColor(Color.WHITE);
			documentIv.setImageResource(R.drawable.ic_document);
			signLabelTv.setVisibility(VISIBLE);
			startBtn.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.signing_button_unsigned_state));
		}
	}

	@Override
	public void onClick(View v)
	{
		// All four views start the same procedure, and clicks on any other view do nothing, so
		// listener must not be null.
		if (v.equals(startBtn))
		{
			listener.startDocumentProcedure(document);
		}
		else if (v.equals(documentWideClicker))
		{
			listener.startDocumentProcedure(document);
		}
		else if (v.equals(nameTv))
		{
			listener.startDocumentProcedure(document);
		}
		else if (v.equals(documentIv))
		{
			listener.startDocumentProcedure(document);
		}
	}

	public interface DocumentListener
	{
		void startDocumentProcedure(Document document);
	}
}
