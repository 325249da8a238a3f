package com.ralnevel.tools.bean;

import java.io.Serializable;

/** The signed-in user; the screens only declare fields of this type. */
public class UserBean implements Serializable {
}
