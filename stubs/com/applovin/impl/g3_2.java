/* Stand-in for an AppLovin SDK type (shrunk name g3_2) that MediationServiceImpl.c receives. */
package com.applovin.impl;

public class g3_2 {
}
