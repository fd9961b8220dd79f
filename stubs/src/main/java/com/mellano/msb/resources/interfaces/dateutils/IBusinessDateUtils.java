// Stand-in for the maker's resources library, which can't be had: the business date interface.
package com.mellano.msb.resources.interfaces.dateutils;

import java.util.Date;

public interface IBusinessDateUtils {

    Date getBusinessDateTime();
}
