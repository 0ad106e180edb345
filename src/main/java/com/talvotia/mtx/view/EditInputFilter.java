/*
 * Input filter for a money amount: it allows only digits and one decimal point, at most two
 * decimals, no extra leading zeros, and no value above MAX_VALUE. It checks the insertion against
 * the current text dest and blanks sourceText when a rule rejects it. It then builds the text that
 * would result and parses it as a number.
 */
package com.talvotia.mtx.view;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.talvotia.mtx.utils.UIUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 过滤输入字符
 */
public class EditInputFilter implements InputFilter {
	
	/**小数后2位*/
	public static final int POINTER_LENGTH=2;
	public static final int MAX_VALUE=20000;
	
	
	private static final String  ZERO="0";
	private static final String POINTER =".";
	
	Pattern pattern = Pattern.compile("([0-9]|\\.)*");

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String sourceText = source.toString();
		String destText=dest.toString();

		if (TextUtils.isEmpty(sourceText)) {
			// On a deletion at the front of text like "5.2", it returns "0" so the text becomes
			// "0.2" rather than ".2".
			if(dstart==0 && destText.indexOf(POINTER)==1){
				return ZERO;
			}
			return "";
		}

		// 判断新输入的字符合法性
		Matcher matcher = pattern.matcher(source);
		
		// With text "0", a digit after it is dropped but "." is kept; in "0.5", an insertion right
		// after the zero (dstart 1) is dropped.
		if(destText.startsWith(ZERO)){
			if(TextUtils.equals(POINTER, source) || destText.length()>1){
				if(destText.contains(POINTER)){
					int a = destText.indexOf(POINTER);
					if(dstart > a || dstart <= 0){
					}else{
						sourceText="";
					}
				}else if(!destText.contains(POINTER)&& dstart!=0 && destText.length()!=1){
					sourceText="";
				}
			}else{
				sourceText="";
			}
		}
		
		
		// A "0" typed at the front of non-empty text is dropped unless that text starts with the
		// point.
		if(!TextUtils.isEmpty(destText) && dstart==0  && TextUtils.equals(ZERO, sourceText)){
			if(!destText.startsWith(POINTER) ){
				sourceText="";
			}
		}
		
		
		// If the text starts with the point, only an insertion at position 0 is kept.
		if(destText.startsWith(POINTER)  &&  dstart!=0){
			sourceText="";
		}

		if (destText.contains(POINTER)) {
			if (!matcher.matches()) {
				return "";
			} else {
				if (POINTER.equals(source)) { // 已经有小数点的情况下，只能输入数字
					return "";
				}
				// 验证小数点精度，保证小数点后面只能输入两位
				int index = destText.indexOf(POINTER);
				// len counts the point and the chars after it: "12.34" gives index 2 and len 3, so
				// typing after the point is refused, but typing before it is not.
				int len = destText.trim().length() - index;
				if (len > POINTER_LENGTH&& dstart>index) {
					return "";
				}
			}
		} else {
			if (!matcher.matches()) {
				return "";
			} else {
				if (POINTER.equals(source) && dstart==0) { // 开头输入小数点时补0
					// These early returns skip the MAX_VALUE check below.
					return "0" + POINTER;
				}

				if (ZERO.equals(source) && dstart==0) { // 开头输入0
					return sourceText;
				}
			}
		}
		
		String newStr= destText.substring(0, dstart) +sourceText+ destText.substring(dend,destText.length());
		
		if(StringUtils.isNotBlank(newStr)){
			double newNum = Double.parseDouble(newStr);
			if(newNum>MAX_VALUE){
				UIUtils.showToast("单次支付金额不能大于"+MAX_VALUE+"元");
				// The replaced slice is returned, so the text stays the same; for example,
				// appending "1" to "20000" gives 200001 and is refused.
				return dest.subSequence(dstart, dend);
			}
		}
		
		
		return sourceText;// 验证通过，也就是输入的是数字和小数点，不是汉字
	}
	
	
	
	

}
