package br.com.mibevel.provider.model;

/**
 * The best installment option of a seller. It has the same JSON and members as Installment.
 */
public class BestInstallment extends Installment {
}
