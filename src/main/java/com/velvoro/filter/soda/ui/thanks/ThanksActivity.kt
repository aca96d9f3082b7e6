/*
 * Shows a credits screen: each of three fixed name lists is joined into one newline-separated
 * block and set on its matching text view from the activity_thanks layout, and the back control
 * finishes the activity.
 */
package com.velvoro.filter.soda.ui.thanks

import android.os.Bundle
import com.velvoro.filter.soda.R
import com.velvoro.filter.soda.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_thanks.*

class ThanksActivity : BaseActivity() {
    private val helpers = listOf ("Alice Archer", "Bella Brooks", "Carol Carter", "Dana Dixon","Ethan Ellis", "Felix Foster",
        "Grace Gibson", "Hannah Hayes", "Ivy Irwin", "Jack Jennings", "Kara Knox ","Liam Lowe","Mia Mercer","Noah Nolan","Olive Owens", "Paul Prescott", "Quinn Quarles", "Rose Ramsey", "Sam Sutton")

    private val translators =listOf("Tom", "Uma Vance","Vera Wilde","Wade")

    private val interviewers = listOf("Uma Vance","Vera Wilde", "Maple Valley Academy", "Xena York",
        "Yara Zane","Zoebird", "Amy Blake", "Ben Clarke", "Vera Wilde","Cleo Drake")

    override fun getLayoutId(): Int = R.layout.activity_thanks

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One builder is reused for all three lists and emptied between them, so each block holds
        // only its own names; every entry, the last included, ends with a newline.
        val sb = StringBuilder()
        helpers.forEach {
            sb.append("$it\n")
        }

        helper.setText(sb.toString())
        sb.delete(0,sb.length)
        translators.forEach{ sb.append("${it}\n")}
        translator.setText(sb.toString())
        sb.delete(0,sb.length)
        interviewers.forEach{ sb.append("${it}\n")}
        interviewer.setText(sb.toString())

        back.setOnClickListener {
            this.finish()
        }
    }
}
