/*
 * Empty package-private class that declares no fields or methods.
 */
package com.alterel.cleancloud.core.residual;

class NoopResidualHolder {

}
