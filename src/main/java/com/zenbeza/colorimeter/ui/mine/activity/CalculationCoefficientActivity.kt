/*
 * Shows and edits groups of numeric coefficients held in the device configuration that
 * DeviceHelper returns. initData reads that configuration once and walks five groups in a fixed
 * order. For each group, a null first value hides the group's heading, row container and hint.
 * Otherwise the group's fields are filled with the current values, and a text watcher on each
 * field writes every edit straight back into the same configuration object. onDestroy passes the
 * configuration back through DeviceHelper.setDeviceConfig, so edits live in memory while typing
 * and are handed back when the screen is destroyed.
 */
package com.zenbeza.colorimeter.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.widgets.EditItemView

/**
 * Screen whose whole state comes from DeviceHelper; it holds no fields of its own, and each edited
 * value lives only in the shared configuration object and in closures captured by the watchers.
 */
class CalculationCoefficientActivity : BaseActivity() {
    companion object {
        /**
         * Launches the screen with a plain explicit intent and no extras, since everything shown
         * is read from DeviceHelper rather than from the intent.
         */
        fun start(context: Context) {
            val starter = Intent(context, CalculationCoefficientActivity::class.java)
            context.startActivity(starter)
        }
    }

    /**
     * The layout must define every view id looked up in initData, including the five group
     * headings, row containers, hints and EditItemView rows; a missing id makes findViewById
     * return null and the following call fail.
     */
    override fun getContentLayout(): Int {
        return R.layout.activity_calculation_coefficient
    }

    /**
     * Builds the editing form. If DeviceHelper returns no configuration, none of the branches run,
     * so no group is hidden, filled or watched and the layout keeps its default contents.
     */
    override fun initData() {
        setTitleName(R.string.calculation_coefficient)
        // Fetched once; every watcher below closes over this same reference, so edits change this
        // object and not a copy fetched later.
        val deviceConfig = DeviceHelper.getDeviceConfig()
        if (deviceConfig != null) {
            // Visibility of the whole group depends only on the first coefficient: a null here
            // hides the group even if the second value is set. If this value is set but the second
            // is null, the second field shows the text null, because string concatenation renders
            // a null that way.
            if (deviceConfig.getCoefficientConfig().getE_cmc_l() == null) {
                findViewById<TextView>(R.id.mTvMCmc).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.mLlMCmc).setVisibility(View.GONE)
                findViewById<TextView>(R.id.mTvHint1).setVisibility(View.GONE)
            } else {
                // Filling the field before the watcher is attached means any text change made by
                // setContent happens before a listener exists, so the initial fill does not
                // trigger a write back.
                findViewById<EditItemView>(R.id.mEiECmcL).setContent("" + deviceConfig.getCoefficientConfig().getE_cmc_l())
                // Snapshot of the value at setup time, used as the fallback for empty or
                // unparseable input. It is never updated, so a fallback returns to this original
                // value and not to the last valid edit. Example: starting at 2.0, typing 1.5
                // stores 1.5, then typing 1.5. stores 2.0 again.
                val e_cmc_l: Double? = deviceConfig.getCoefficientConfig().getE_cmc_l()
                // Every EditItemView row contains a child with the same mEtContent id, so the
                // lookup is scoped to this row to reach its own input field.
                findViewById<EditItemView>(R.id.mEiECmcL).findViewById<EditText>(R.id.mEtContent)
                    .addTextChangedListener(object : TextWatcher {
                        // Required by TextWatcher; nothing happens before the text changes,
                        // because all work is done once the edit is complete.
                        override fun beforeTextChanged(
                            charSequence: CharSequence,
                            i: Int,
                            i1: Int,
                            i2: Int
                        ) {
                        }

                        override fun onTextChanged(
                            charSequence: CharSequence,
                            i: Int,
                            i1: Int,
                            i2: Int
                        ) {
                        }

                        // Runs after every keystroke and stores a value each time. Empty text
                        // stores the snapshot, and text that Double.valueOf rejects also stores
                        // the snapshot. Double.valueOf trims surrounding whitespace and accepts
                        // forms such as 1e3, NaN and Infinity, and no range is checked, so
                        // negative or zero values are stored as typed.
                        override fun afterTextChanged(editable: Editable) {
                            deviceConfig.getCoefficientConfig()
                                .setE_cmc_l(if (!TextUtils.isEmpty(editable)) try {
                                    java.lang.Double.valueOf(editable.toString())
                                } catch (e: NumberFormatException) {
                                    e_cmc_l
                                } else e_cmc_l)
                        }
                    })
                // Same fill, snapshot and watch sequence as the first field, applied to the second
                // coefficient of this group; it is reached only when the first coefficient is
                // non-null.
                findViewById<EditItemView>(R.id.mEiECmcC).setContent("" + deviceConfig.getCoefficientConfig().getE_cmc_c())
                val e_cmc_c: Double? = deviceConfig.getCoefficientConfig().getE_cmc_c()
                findViewById<EditItemView>(R.id.mEiECmcC).findViewById<EditText>(R.id.mEtContent)
                    .addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            charSequence: CharSequence,
                            i: Int,
                            i1: Int,
                            i2: Int
                        ) {
                        }

                        override fun onTextChanged(
                            charSequence: CharSequence,
                            i: Int,
                            i1: Int,
                            i2: Int
                        ) {
                        }

                        // Mirrors the first field's watcher: a parse failure or an empty field
                        // stores the snapshot taken at setup for this coefficient.
                        override fun afterTextChanged(editable: Editable) {
                            deviceConfig.getCoefficientConfig()
                                .setE_cmc_c(if (!TextUtils.isEmpty(editable)) try {
                                    java.lang.Double.valueOf(editable.toString())
                                } catch (e: NumberFormatException) {
                                    e_cmc_c
                                } else e_cmc_c)
                        }
                    })
                // The hint text is built by formatting the recommende_value string resource with
                // one literal argument that lists the suggested coefficient pairs; the hint is
                // shown only when this group is visible.
                findViewById<TextView>(R.id.mTvHint1).setText(
                    String.format(
                        getText(R.string.recommende_value).toString(),
                        "l=2.0、c=1.0 or l=1.0、c=1.0"
                    )
                )
            }
            // Second group, with three fields. Its visibility is keyed only on the first of the
            // three values, so a null in either of the other two still shows the group with that
            // field reading null.
            if (deviceConfig.getCoefficientConfig().getE_94_kl() == null) {
                findViewById<TextView>(R.id.mTvE94).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.mLlE94).setVisibility(View.GONE)
                findViewById<TextView>(R.id.mTvHint2).setVisibility(View.GONE)
            } else {
                // Fill before attaching the watcher, for the same reason as in the first group.
                findViewById<EditItemView>(R.id.mEiE94KL).setContent("" + deviceConfig.getCoefficientConfig().getE_94_kl())
                val e_94_kl: Double? = deviceConfig.getCoefficientConfig().getE_94_kl()
                findViewById<EditItemView>(R.id.mEiE94KL).findViewById<EditText>(R.id.mEtContent)
                    .addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            charSequence: CharSequence,
                            i: Int,
                            i1: Int,
                            i2: Int
                        ) {
                        }

                        override fun onTextChanged(
                            charSequence: CharSequence,
                            i: Int,
                            i1: Int,
                            i2: Int
                        ) {
                        }

                        // A non-numeric entry such as a lone minus sign or a lone period throws
                        // NumberFormatException here and falls back to the setup value, so a
                        // half-typed negative number briefly stores the old value until it parses.
                        override fun afterTextChanged(editable: Editable) {
                            deviceConfig.getCoefficientConfig()
                                .setE_94_kl(if (!TextUtils.isEmpty(editable)) try {
                                    java.lang.Double.valueOf(editable.toString())
                                } catch (e: NumberFormatException) {
                                    e_94_kl
                                } else e_94_kl)
                        }
                    })
                // Second field of this group; it follows the same snapshot-then-watch pattern,
                // with its own captured fallback.
                findViewById<EditItemView>(R.id.mEiE94KC).setContent("" + deviceConfig.getCoefficientConfig().getE_94_kc())
                val e_94_kc: Double? = deviceConfig.getCoefficientConfig().getE_94_kc()
                findViewById<EditItemView>(R.id.mEiE94KC).findViewById<EditText>(R.id.mEtContent)
                    .addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            charSequence: CharSequence,
                            i: Int,
                            i1: Int,
                            i2: Int
                        ) {
                        }

                        override fun onTextChanged(
                            charSequence: CharSequence,
                            i: Int,
                            i1: Int,
                            i2: Int
                        ) {
                        }

                        override fun afterTextChanged(editable: Editable) {
                            deviceConfig.getCoefficientConfig()
                                .setE_94_kc(if (!TextUtils.isEmpty(editable)) try {
                                    java.lang.Double.valueOf(editable.toString())
                                } catch (e: NumberFormatException) {
                                    e_94_kc
                                } else e_94_kc)
                        }
                    })
                // Third field of this group; each of the three watchers writes only its own
                // setter, so editing one field never touches the others.
                findViewById<EditItemView>(R.id.mEiE94KH).setContent("" + deviceConfig.getCoefficientConfig().getE_94_kh())
                val e_94_kh: Double? = deviceConfig.getCoefficientConfig().getE_94_kh()
                findViewById<EditItemView>(R.id.mEiE94KH).findViewById<EditText>(R.id.mEtContent)
                    .addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            charSequence: CharSequence,
                            i: Int,
                            i1: Int,
                            i2: Int
                        ) {
                        }

                        override fun onTextChanged(
                            charSequence: CharSequence,
                            i: Int,
                            i1: Int,
                            i2: Int
                        ) {
                        }

                        override fun afterTextChanged(editable: Editable) {
                            deviceConfig.getCoefficientConfig()
                                .setE_94_kh(if (!TextUtils.isEmpty(editable)) try {
                                    java.lang.Double.valueOf(editable.toString())
                                } catch (e: NumberFormatException) {
                                    e_94_kh
                                } else e_94_kh)
                        }
                    })
                // Both three-field groups use the same recommended-values text, formatted into the
                // shared resource string.
                findViewById<TextView>(R.id.mTvHint2).setText(
                    String.format(
                        getText(R.string.recommende_value).toString(),
                        "KL=1.0、KC=1.0、KH=1.0"
                    )
                )
            }
            // Third group, again with three fields and visibility keyed only on its first value.
            if (deviceConfig.getCoefficientConfig().getE_00_kl() == null) {
                findViewById<TextView>(R.id.mTvE00).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.mLlE00).setVisibility(View.GONE)
                findViewById<TextView>(R.id.mTvHint3).setVisibility(View.GONE)
            } else {
                // Each of the three fields captures its own snapshot, so a fallback in one field
                // restores that field's setup value only.
                findViewById<EditItemView>(R.id.mEiE00KL).setContent("" + deviceConfig.getCoefficientConfig().getE_00_kl())
                val e_00_kl: Double? = deviceConfig.getCoefficientConfig().getE_00_kl()
                findViewById<EditItemView>(R.id.mEiE00KL).findViewById<EditText>(R.id.mEtContent)
                    .addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            charSequence: CharSequence,
                            i: Int,
                            i1: Int,
                            i2: Int
                        ) {
                        }

                        override fun onTextChanged(
                            charSequence: CharSequence,
                            i: Int,
                            i1: Int,
                            i2: Int
                        ) {
                        }

                        // Empty text is checked before parsing, so clearing the field stores the
                        // snapshot without going through the exception path.
                        override fun afterTextChanged(editable: Editable) {
                            deviceConfig.getCoefficientConfig()
                                .setE_00_kl(if (!TextUtils.isEmpty(editable)) try {
                                    java.lang.Double.valueOf(editable.toString())
                                } catch (e: NumberFormatException) {
                                    e_00_kl
                                } else e_00_kl)
                        }
                    })
                // Second field of this group, attached after its content is set.
                findViewById<EditItemView>(R.id.mEiE00KC).setContent("" + deviceConfig.getCoefficientConfig().getE_00_kc())
                val e_00_kc: Double? = deviceConfig.getCoefficientConfig().getE_00_kc()
                findViewById<EditItemView>(R.id.mEiE00KC).findViewById<EditText>(R.id.mEtContent)
                    .addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            charSequence: CharSequence,
                            i: Int,
                            i1: Int,
                            i2: Int
                        ) {
                        }

                        override fun onTextChanged(
                            charSequence: CharSequence,
                            i: Int,
                            i1: Int,
                            i2: Int
                        ) {
                        }

                        override fun afterTextChanged(editable: Editable) {
                            deviceConfig.getCoefficientConfig()
                                .setE_00_kc(if (!TextUtils.isEmpty(editable)) try {
                                    java.lang.Double.valueOf(editable.toString())
                                } catch (e: NumberFormatException) {
                                    e_00_kc
                                } else e_00_kc)
                        }
                    })
                // Third field of this group, using the same pattern.
                findViewById<EditItemView>(R.id.mEiE00KH).setContent("" + deviceConfig.getCoefficientConfig().getE_00_kh())
                val e_00_kh: Double? = deviceConfig.getCoefficientConfig().getE_00_kh()
                findViewById<EditItemView>(R.id.mEiE00KH).findViewById<EditText>(R.id.mEtContent)
                    .addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            charSequence: CharSequence,
                            i: Int,
                            i1: Int,
                            i2: Int
                        ) {
                        }

                        override fun onTextChanged(
                            charSequence: CharSequence,
                            i: Int,
                            i1: Int,
                            i2: Int
                        ) {
                        }

                        override fun afterTextChanged(editable: Editable) {
                            deviceConfig.getCoefficientConfig()
                                .setE_00_kh(if (!TextUtils.isEmpty(editable)) try {
                                    java.lang.Double.valueOf(editable.toString())
                                } catch (e: NumberFormatException) {
                                    e_00_kh
                                } else e_00_kh)
                        }
                    })
                // Hint shown beside this group when it is visible, using the same recommended
                // values as the previous group.
                findViewById<TextView>(R.id.mTvHint3).setText(
                    String.format(
                        getText(R.string.recommende_value).toString(),
                        "KL=1.0、KC=1.0、KH=1.0"
                    )
                )
            }
            // Fourth group, with two fields and visibility keyed on its first value. The view ids
            // use the letters in the order Edfb while the accessors use bfd; the pairing below is
            // by id, so each id must stay matched to its accessor.
            if (deviceConfig.getCoefficientConfig().getE_bfd_l() == null) {
                findViewById<TextView>(R.id.mTvEbfd).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.mLlEbfd).setVisibility(View.GONE)
                findViewById<TextView>(R.id.mTvHint4).setVisibility(View.GONE)
            } else {
                // First field of the fourth group; its id ends in KL and it is filled from the bfd
                // l accessor.
                findViewById<EditItemView>(R.id.mEiEdfbKL).setContent("" + deviceConfig.getCoefficientConfig().getE_bfd_l())
                val e_bfd_l: Double? = deviceConfig.getCoefficientConfig().getE_bfd_l()
                findViewById<EditItemView>(R.id.mEiEdfbKL).findViewById<EditText>(R.id.mEtContent)
                    .addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            charSequence: CharSequence,
                            i: Int,
                            i1: Int,
                            i2: Int
                        ) {
                        }

                        override fun onTextChanged(
                            charSequence: CharSequence,
                            i: Int,
                            i1: Int,
                            i2: Int
                        ) {
                        }

                        override fun afterTextChanged(editable: Editable) {
                            deviceConfig.getCoefficientConfig()
                                .setE_bfd_l(if (!TextUtils.isEmpty(editable)) try {
                                    java.lang.Double.valueOf(editable.toString())
                                } catch (e: NumberFormatException) {
                                    e_bfd_l
                                } else e_bfd_l)
                        }
                    })
                // Second field; its id ends in KC and it is filled from the bfd c accessor.
                findViewById<EditItemView>(R.id.mEiEdfbKC).setContent("" + deviceConfig.getCoefficientConfig().getE_bfd_c())
                val e_bfd_c: Double? = deviceConfig.getCoefficientConfig().getE_bfd_c()
                findViewById<EditItemView>(R.id.mEiEdfbKC).findViewById<EditText>(R.id.mEtContent)
                    .addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            charSequence: CharSequence,
                            i: Int,
                            i1: Int,
                            i2: Int
                        ) {
                        }

                        override fun onTextChanged(
                            charSequence: CharSequence,
                            i: Int,
                            i1: Int,
                            i2: Int
                        ) {
                        }

                        // On invalid or empty input, the watcher falls back to the value captured
                        // just above it.
                        override fun afterTextChanged(editable: Editable) {
                            deviceConfig.getCoefficientConfig()
                                .setE_bfd_c(if (!TextUtils.isEmpty(editable)) try {
                                    java.lang.Double.valueOf(editable.toString())
                                } catch (e: NumberFormatException) {
                                    e_bfd_c
                                } else e_bfd_c)
                        }
                    })
                // Recommended values for this group are a single pair, formatted into the shared
                // hint resource.
                findViewById<TextView>(R.id.mTvHint4).setText(
                    String.format(
                        getText(R.string.recommende_value).toString(),
                        "l=1.0、c=1.0"
                    )
                )
            }
            // Fifth group, with a single value read from the device configuration itself rather
            // than from its coefficient configuration. A null hides the heading, container and
            // hint together.
            if (deviceConfig.getDin_lab99_k_ch() == null) {
                findViewById<TextView>(R.id.mTvDinLa899).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.mLlDinLa899).setVisibility(View.GONE)
                findViewById<TextView>(R.id.mTvHint5).setVisibility(View.GONE)
            } else {
                // Filled and snapshotted like the other fields; the snapshot is the fallback for
                // empty or unparseable text.
                findViewById<EditItemView>(R.id.mEiDinLa899KCH).setContent("" + deviceConfig.getDin_lab99_k_ch())
                val din_lab99_k_ch: Double? = deviceConfig.getDin_lab99_k_ch()
                findViewById<EditItemView>(R.id.mEiDinLa899KCH).findViewById<EditText>(R.id.mEtContent)
                    .addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            charSequence: CharSequence,
                            i: Int,
                            i1: Int,
                            i2: Int
                        ) {
                        }

                        override fun onTextChanged(
                            charSequence: CharSequence,
                            i: Int,
                            i1: Int,
                            i2: Int
                        ) {
                        }

                        override fun afterTextChanged(editable: Editable) {
                            // Writes straight to the device configuration's own setter, so this
                            // value changes a different object from the one holding the four
                            // coefficient groups above.
                            deviceConfig.setDin_lab99_k_ch(if (!TextUtils.isEmpty(editable)) try {
                                java.lang.Double.valueOf(editable.toString())
                            } catch (e: NumberFormatException) {
                                din_lab99_k_ch
                            } else din_lab99_k_ch)
                        }
                    })
                // Hint listing the two suggested values for this single field.
                findViewById<TextView>(R.id.mTvHint5).setText(
                    String.format(
                        getText(R.string.recommende_value).toString(),
                        "1.0 or 0.5"
                    )
                )
            }
        }
    }

    /**
     * Edits are already stored in the configuration object while typing; this step only hands that
     * object back to DeviceHelper. It runs after the base class's onDestroy, and Android does not
     * guarantee that onDestroy runs if the process is killed, so in that case the hand-back does
     * not happen.
     */
    override fun onDestroy() {
        super.onDestroy()
        // getDeviceConfig is called twice. The null check skips the hand-back when no
        // configuration exists, and the second call supplies the object passed to setDeviceConfig,
        // which carries the watchers' edits when it is the same instance initData edited.
        if (DeviceHelper.getDeviceConfig() != null) {
            DeviceHelper.setDeviceConfig(DeviceHelper.getDeviceConfig())
        }
    }
}
