/*
 * Serializable class with no fields or methods, so instances carry no data beyond their type.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import java.io.Serializable;

public class GetUpdateMenuResponse implements Serializable
{

}
