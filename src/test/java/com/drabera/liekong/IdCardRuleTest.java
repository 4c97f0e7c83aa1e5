package com.drabera.liekong;

import com.drabera.liekong.tools.IdcardUtils;
import com.drabera.liekong.tools.Utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The resident ID rules behind Utils.checkIDCard / IdcardUtils.validateCard and the readouts the form fills in. */
public class IdCardRuleTest {

    @Test
    public void cardIsCheckedByLengthProvinceDateAndCheckChar() {
        // valid: X and x check chars, 29 Feb of a leap year
        assertTrue(Utils.checkIDCard("11010519491231002X"));
        assertTrue(IdcardUtils.validateCard("11010519491231002x"));
        assertTrue(Utils.checkIDCard("440305200002290010"));
        assertTrue(IdcardUtils.validateCard("460100199003071237"));

        assertFalse(Utils.checkIDCard("460100199003071236"));   // wrong check char
        assertFalse(Utils.checkIDCard("990105194912310023"));   // no province 99
        assertFalse(Utils.checkIDCard("460100209912311230"));   // born in the future
        assertFalse(Utils.checkIDCard("440305199902290010"));   // 29 Feb of a common year
        assertFalse(Utils.checkIDCard("460100199013321236"));   // month 13, day 32
        assertFalse(Utils.checkIDCard("46010019900307123"));    // 17 characters
        assertFalse(IdcardUtils.validateCard("4601001990030712370")); // 19, as the watcher may pass
        assertFalse(Utils.checkIDCard("4601001990O3071237"));   // letter in the body
        assertFalse(Utils.checkIDCard(""));
    }

    @Test
    public void readoutsComeFromTheNumber() {
        String woman = "11010519491231002X", man = "460100199003071237";
        assertEquals("F", IdcardUtils.getGenderByIdCard(woman));
        assertEquals("M", IdcardUtils.getGenderByIdCard(man));
        assertEquals("1990-03", IdcardUtils.getYearByIdCard(man) + "-" + IdcardUtils.getMonthByIdCard(man));
        assertEquals("海南", IdcardUtils.getProvinceByIdCard(man));
        assertEquals("北京", IdcardUtils.getProvinceByIdCard(woman));
    }
}
