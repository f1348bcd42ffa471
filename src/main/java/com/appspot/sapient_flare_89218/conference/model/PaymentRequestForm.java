/*
 * Carries one payment to the API as JSON: the customer id, the payment method nonce and the
 * amount. Setters return the form so the three values can be set in one chain.
 */
package com.appspot.sapient_flare_89218.conference.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for PaymentRequestForm: A payment for a conference seat.
 */
public final class PaymentRequestForm extends GenericJson {

  @Key
  private String customerId;

  @Key
  private String paymentMethodNonce;

  /**
   * A boxed Double, so an amount that was never set stays null and is left out of the JSON instead
   * of being sent as 0.
   */
  @Key
  private Double amount;

  public String getCustomerId() {
    return customerId;
  }

  public PaymentRequestForm setCustomerId(String customerId) {
    this.customerId = customerId;
    return this;
  }

  public String getPaymentMethodNonce() {
    return paymentMethodNonce;
  }

  public PaymentRequestForm setPaymentMethodNonce(String paymentMethodNonce) {
    this.paymentMethodNonce = paymentMethodNonce;
    return this;
  }

  public Double getAmount() {
    return amount;
  }

  public PaymentRequestForm setAmount(Double amount) {
    this.amount = amount;
    return this;
  }
}
