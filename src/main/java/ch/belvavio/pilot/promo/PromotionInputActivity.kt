/*
 * Reads a promotion code, trims it, and shows a toast when it is blank. Any other code goes into a
 * Google Play redeem link, and the activity opens that link with an ACTION_VIEW intent. Only when
 * an activity is found does it return RESULT_OK and finish; when none is found it shows a toast
 * and stays open for another try.
 */
package ch.belvavio.pilot.promo

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import ch.belvavio.pilot.R

/**
 * Takes a promotion code and hands it to the store to redeem. Premium is never set here: it comes
 * only from a purchase that BillingManager reports.
 */
class PromotionInputActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotion_input)

        val codeInput = findViewById<EditText>(R.id.promotion_code)
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // Trimming first makes a code of only spaces count as empty.
            val code = codeInput.text.toString().trim()
            if (code.isEmpty()) {
                Toast.makeText(applicationContext, "Please enter a promotion code", Toast.LENGTH_LONG).show()
            } else {
                redeem(code)
            }
        }
    }

    private fun redeem(code: String) {
        try {
            // Uri.encode escapes characters such as spaces or & so the whole code stays a single
            // query value.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/redeem?code=" + Uri.encode(code))))
            // RESULT_OK means only that the link was opened, not that the store accepted the code.
            setResult(RESULT_OK)
            finish()
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(applicationContext, "Unable to load, Please try again later!", Toast.LENGTH_LONG).show()
        }
    }
}
